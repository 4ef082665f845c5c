package app.ui

import com.lowagie.text.Document
import com.lowagie.text.Element
import com.lowagie.text.pdf.ColumnText
import com.lowagie.text.pdf.PdfPageEventHelper
import com.lowagie.text.pdf.PdfWriter

/** Puts the document title at the top and the page number at the bottom of every PDF page. */
class HeaderFooterEvent(private val title: String) : PdfPageEventHelper() {
    /**
     * Runs as each page is finished. The title sits 20 points above the top margin and the number
     * 20 points below the bottom margin, outside the body text area.
     */
    override fun onEndPage(writer: PdfWriter, document: Document) {
        val cb = writer.directContent
        ColumnText.showTextAligned(cb, Element.ALIGN_LEFT,
            DocumentExporter.phrase(title, 7f, color = DocumentExporter.MUTED), document.left(), document.top() + 20f, 0f)
        ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT,
            DocumentExporter.phrase(writer.pageNumber.toString(), 7f, color = DocumentExporter.MUTED), document.right(), document.bottom() - 20f, 0f)
    }
}
