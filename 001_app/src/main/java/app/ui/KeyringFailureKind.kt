/*
 * Lists the kinds of keyring failure as plain constants without extra data.
 */
package app.ui

enum class KeyringFailureKind { LOST, UNREADABLE, KDE_WALLET, SANDBOXED, GENERIC }
