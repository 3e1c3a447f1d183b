/*
 * Holds a matched text value with its start and end positions.
 */
package cn.nekocode.emojix.emoji

data class EmojiKey(
        val start: Int, val end: Int, val value: String
) {

}
