package drataren.workmates.kotlin.share.helper

/**
 * ByteHexFormatter
 * <p>
 * Description: Formats a byte as two upper-case hex digits
 */
internal object ByteHexFormatter : (Byte) -> CharSequence {
    /**
     * Convert {@link Byte} value to string
     *
     * @param [b] decimal byte value
     * @return {@link CharSequence} string of hex as upper case
     */
    override fun invoke(b: Byte): CharSequence {
        // Pads to two digits: 10 gives "0A"; negative bytes are read as unsigned, so -1 gives
        // "FF".
        return java.lang.String.format("%02X", b)
    }
}
