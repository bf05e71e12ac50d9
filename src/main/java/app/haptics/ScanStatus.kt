package app.haptics

import kotlin.enums.EnumEntries

/** How the scanner ended; [resultCode] is the activity result it ends with. */
enum class ScanStatus(@JvmField val resultCode: Int) {
    SUCCESS(-1),
    CANCELED(0);

    companion object {
        @JvmField
        val ENTRIES: EnumEntries<ScanStatus> = entries
    }
}
