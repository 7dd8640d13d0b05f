package yads

/** Something that describes itself as text. */
interface Describable {
    fun describe(): String
}
