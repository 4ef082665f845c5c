package app.ui

/**
 * Best-effort checker for Snap interface connectivity.
 */
object SnapConnectionChecker {
    /**
     * Checks if a snap interface is connected.
     *
     * @param interfaceName Interface to check.
     * @return true if connected, false if not connected, null if cannot be determined.
     */
    fun isSnapConnected(interfaceName: String): Boolean? = SnapInterfaceChecker.isSnapInterfaceConnected(interfaceName)
}
