package app.ui

import java.io.File
import java.io.RandomAccessFile

/**
 * Лёгкий анализ зависимостей. Если код выхода похож на сбой загрузки DLL
 * (например, 3221225781 = STATUS_DLL_NOT_FOUND), ищет DLL рантайма MSVC
 * в локальном каталоге и в System32. Ничего не загружает и DLL не вызывает —
 * только проверяет наличие файлов и читает PE-заголовки. На не-Windows и при
 * коде выхода, не похожем на сбой загрузки DLL, возвращает пустую карту.
 */
internal object DependencyChecker {
    // Коды NTSTATUS, означающие сбой загрузки DLL:
    // 3221225781 = 0xC0000135 (DLL_NOT_FOUND);
    // 3221225785 = 0xC0000139 (ENTRYPOINT_NOT_FOUND);
    // 3221225794 = 0xC0000142 (DLL_INIT_FAILED).
    private val dllLoadFailureCodes = setOf(3221225781L, 3221225785L, 3221225794L)

    // DLL рантайма MSVC, наличие которых проверяется.
    private val runtimeDlls = listOf(
        "MSVCP140.dll", "MSVCP140_1.dll", "VCRUNTIME140.dll", "VCRUNTIME140_1.dll",
    )

    // Экспорты, которые ожидаются у vulkan-1.dll.
    private val vulkanSymbols = listOf(
        "vkGetInstanceProcAddr", "vkCmdCopyBuffer", "vkGetPhysicalDeviceFeatures2",
    )

    /**
     * @param exitCode код выхода дочернего процесса; анализ выполняется,
     *   только если он похож на сбой загрузки DLL.
     * @param osName/`systemDir` — внедряемые зависимости; по умолчанию
     *   берутся из системы.
     * @param localDir каталог, в котором DLL ищутся раньше, чем в `systemDir`.
     * @return поля `dep_missing`, `dep_missing_symbol`, `dep_verdict`
     *   либо пустая мапа, если анализ неприменим.
     */
    fun checkDependencies(
        exitCode: Int?,
        osName: String = System.getProperty("os.name").orEmpty(),
        systemDir: File = File(
            System.getenv("SystemRoot") ?: """C:\Windows""", "System32"
        ),
        localDir: File? = null,
    ): Map<String, Any?> {
        if (!osName.lowercase().contains("win")) return emptyMap()
        if (!isDllLoadFailure(exitCode)) return emptyMap()
        val missing = mutableListOf<String>()
        val missingSymbols = mutableListOf<String>()
        // Сначала ищем в localDir, затем в systemDir.
        // localDir=null → ищем только в systemDir.
        for (name in runtimeDlls) {
            val candidate = if (localDir != null)
                (findDll(localDir, name) ?: findDll(systemDir, name))
            else findDll(systemDir, name)
            if (candidate == null) {
                missing.add(name)
                continue
            }
            // Экспорты проверяются только у vulkan-1.dll.
            if (!name.equals("vulkan-1.dll", ignoreCase = true)) continue
            // An unreadable or non-PE file is skipped rather than reported, so a corrupt DLL does
            // not add to either list.
            val imports = readImports(candidate) ?: continue
            for (sym in vulkanSymbols) {
                if (sym !in imports) missingSymbols.add("$name!$sym")
            }
        }
        // A missing library outranks a missing symbol; "dependencies_look_ok" only means every
        // listed DLL file was found.
        val verdict = when {
            missing.isNotEmpty() -> "missing_library"
            missingSymbols.isNotEmpty() -> "missing_symbol"
            else -> "dependencies_look_ok"
        }
        return buildMap {
            // An empty list is stored as a null value, but the key is still present in the map.
            put("dep_missing", missing.takeIf { it.isNotEmpty() }?.joinToString(","))
            put("dep_missing_symbol", missingSymbols.takeIf { it.isNotEmpty() }?.joinToString(","))
            put("dep_verdict", verdict)
        }
    }

    fun isDllLoadFailure(code: Int?): Boolean {
        if (code == null) return false
        // Widening to Long and masking to 32 bits turns a negative Int exit code into its unsigned
        // NTSTATUS value; -1073741515 becomes 3221225781, which matches the set.
        val unsigned = code.toLong() and 0xFFFFFFFFL
        return unsigned in dllLoadFailureCodes
    }

    /**
     * Открывает файл как PE и передаёт разобранный [PeReader] в [block].
     * Если это не файл, он не разбирается как PE или при чтении
     * возникла ошибка — возвращает null.
     */
    private fun <T> withPeReader(file: File, block: (PeReader) -> T?): T? {
        return try {
            // This return leaves withPeReader directly with null; the catch below is not involved.
            if (!file.isFile) return null
            RandomAccessFile(file, "r").use { raf ->
                block(PeReader.parse(raf) ?: return null)
            }
        } catch (_: Throwable) {
            null
        }
    }

    private fun findDll(dir: File, name: String): File? {
        // Проверяем имя как есть и в нижнем регистре.
        val direct = File(dir, name)
        // File lookup may be case-insensitive (as on Windows), so the first check usually decides;
        // the lowercase retry only matters on case-sensitive file systems.
        if (direct.isFile) return direct
        val lower = File(dir, name.lowercase())
        return if (lower.isFile) lower else null
    }

    fun readImports(file: File): List<String>? = withPeReader(file) { it.readImportNames() }

    /// Минимальный PE-ридер под нужды [DependencyChecker]: читает DOS->PE-заголовки,
    /// таблицу секций и записи DataDirectory. Ошибки разбора дают null.
    private class PeReader private constructor(
        private val file: RandomAccessFile,
        private val peOffset: Long,
        private val sections: List<Section>,
        private val dataDirectoryCount: Int,
        private val dataDirectoryOffset: Long,
    ) {
        private class Section(
            val virtualAddress: Int,
            val virtualSize: Int,
            val rawPointer: Int,
            val rawSize: Int,
        )

        /** Возвращает (rva, size) для указанной DataDirectory-записи или null если её нет. */
        fun dataDirectory(index: Int): Pair<Int, Int>? {
            if (index >= dataDirectoryCount) return null
            val off = dataDirectoryOffset + index * 8L
            val rva = readInt(off) ?: return null
            val size = readInt(off + 4) ?: return null
            return rva to size
        }

        /** Переводит RVA в смещение в файле через section table. */
        fun rvaToOffset(rva: Int): Long? {
            if (rva <= 0) return null
            for (s in sections) {
                // The section span takes the larger of the virtual and raw sizes, so an RVA inside
                // a padded raw area still maps to a file offset.
                val end = s.virtualAddress + maxOf(s.virtualSize, s.rawSize)
                if (rva >= s.virtualAddress && rva < end) {
                    val delta = rva - s.virtualAddress
                    // An RVA past the raw data has no bytes in the file, for example zero-filled
                    // space in a section whose virtual size exceeds its raw size.
                    if (delta > s.rawSize) return null
                    return (s.rawPointer + delta).toLong()
                }
            }
            return null
        }

        fun readInt(offset: Long): Int? {
            // Out-of-range reads return null instead of throwing, so truncated files end parsing
            // with null.
            if (offset < 0 || offset + 4 > file.length()) return null
            file.seek(offset)
            val b = ByteArray(4)
            file.readFully(b)
            return (b[0].toInt() and 0xFF) or
                ((b[1].toInt() and 0xFF) shl 8) or
                ((b[2].toInt() and 0xFF) shl 16) or
                ((b[3].toInt() and 0xFF) shl 24)
        }

        private fun readShort(offset: Long): Int? {
            if (offset < 0 || offset + 2 > file.length()) return null
            file.seek(offset)
            val b = ByteArray(2)
            file.readFully(b)
            return (b[0].toInt() and 0xFF) or ((b[1].toInt() and 0xFF) shl 8)
        }

        fun readString(offset: Long, maxLen: Int = 512): String? {
            if (offset < 0 || offset >= file.length()) return null
            file.seek(offset)
            val sb = StringBuilder()
            var i = 0
            while (i < maxLen) {
                val b = file.read()
                // The read stops at the NUL terminator or end of file (-1); each byte is mapped
                // directly to a char, so only ASCII names come out correctly.
                if (b <= 0) break
                sb.append(b.toChar())
                i++
            }
            return sb.toString()
        }

        companion object PeReaderFactory {
            fun parse(file: RandomAccessFile): PeReader? {
                if (file.length() < 64) return null
                // This is a temporary reader with no sections, used only for its bounds-checked
                // readInt and readShort while parsing the headers.
                val anchor = PeReader(file, 0, emptyList(), 0, 0)
                // Offset 60 (0x3C) in the DOS header is e_lfanew, the file offset of the PE
                // signature.
                val peOffset = anchor.readInt(60)?.toLong() ?: return null
                // The check needs 24 bytes from peOffset: the 4-byte signature plus the 20-byte
                // COFF header, which must fit before the optional header.
                if (peOffset <= 0 || peOffset + 24 > file.length()) return null
                // PE\0\0 signature
                val sig = anchor.readInt(peOffset) ?: return null
                if (sig != 0x0000_4550) return null
                val numberOfSections = anchor.readShort(peOffset + 6) ?: return null
                val sizeOfOptionalHeader = anchor.readShort(peOffset + 20) ?: return null
                val optionalOffset = peOffset + 24
                // Magic: 0x010B = PE32, 0x020B = PE32+
                val magic = anchor.readShort(optionalOffset)
                    ?: return null // 2 байта magic
                val ddStart = when (magic) {
                    0x010B -> 96 // PE32: NumberOfRvaAndSizes at offset 92 + 4
                    0x020B -> 112 // PE32+: NumberOfRvaAndSizes at offset 108 + 4
                    else -> return null
                }
                // NumberOfRvaAndSizes — 4 байта прямо перед DataDirectory
                val ddCount = anchor.readInt(optionalOffset + ddStart - 4) ?: return null
                val ddOffset = optionalOffset + ddStart
                // Section headers follow the optional header at its declared size rather than at a
                // fixed offset, because that size differs between PE32 and PE32+.
                val sectionHeadersOffset = optionalOffset + sizeOfOptionalHeader
                // Caps the section count so a corrupt header cannot cause an oversized loop; 96 is
                // the limit this code accepts.
                if (numberOfSections <= 0 || numberOfSections > 96) return null
                val sections = mutableListOf<Section>()
                for (i in 0 until numberOfSections) {
                    // Each section header is 40 bytes; VirtualSize is at +8, VirtualAddress at
                    // +12, SizeOfRawData at +16, PointerToRawData at +20.
                    val base = sectionHeadersOffset + i * 40L
                    val va = anchor.readInt(base + 12) ?: return null
                    val vs = anchor.readInt(base + 8) ?: return null
                    val rawP = anchor.readInt(base + 20) ?: return null
                    val rawS = anchor.readInt(base + 16) ?: return null
                    sections += Section(va, vs, rawP, rawS)
                }
                return PeReader(file, peOffset, sections, ddCount, ddOffset)
            }
        }
    }

    private fun PeReader.readImportNames(): List<String>? {
        val directory = dataDirectory(0) ?: return null // Export Directory index 0
        val rva = directory.first
        val size = directory.second
        // A DLL with no export directory yields an empty list rather than null, so every expected
        // symbol would be reported as missing.
        if (rva == 0 || size == 0) return emptyList()
        val exportOffset = rvaToOffset(rva) ?: return null
        // IMAGE_EXPORT_DIRECTORY: +24 NumberOfNames, +32 AddressOfNames
        val nameCount = readInt(exportOffset + 24) ?: return null
        val nameTableRva = readInt(exportOffset + 32) ?: return null
        // A zero, negative or implausibly large count also gives an empty list, which bounds the
        // ArrayList allocation below.
        if (nameCount <= 0 || nameCount > 200_000) return emptyList()
        val nameTableOffset = rvaToOffset(nameTableRva) ?: return null
        // AddressOfNames — массив DWORD RVA, указывающих на null-terminated ASCII имена
        val out = ArrayList<String>(nameCount)
        for (i in 0 until nameCount) {
            val entryRva = readInt(nameTableOffset + i * 4L) ?: return null
            val nameOffset = rvaToOffset(entryRva) ?: return null
            val name = readString(nameOffset) ?: return null
            out += name
        }
        return out
    }
}
