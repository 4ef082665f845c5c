/*
 * Holds the drawer's two toggle icons as reusable composable lambdas that can be passed straight
 * in as button content. Both icons are decorative and have no content description.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The drawer's collapse and expand button icons. */
object SidebarToggleIcons {
    val collapseIconContent: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.MenuOpen, contentDescription = null)
    }

    val expandIconContent: @Composable () -> Unit = {
        Icon(Icons.Filled.Menu, contentDescription = null)
    }
}
