// Stand-in for Anko SQLite column types (org.jetbrains.anko.db): INTEGER, TEXT, NULL... and the modifiers
// PRIMARY_KEY, AUTOINCREMENT, UNIQUE, DEFAULT(...), combined with + and rendered as the column's SQL.
package org.jetbrains.anko.db

interface SqlType {
    val name: String
    val modifier: String?
    /** The column definition's SQL after the column name, e.g. "INTEGER PRIMARY KEY AUTOINCREMENT". */
    fun render(): String = if (modifier == null) name else "$name $modifier"
    operator fun plus(m: SqlTypeModifier): SqlType =
        SqlTypeImpl(name, if (modifier == null) m.modifier else "$modifier ${m.modifier}")
}

interface SqlTypeModifier {
    val modifier: String
}

private class SqlTypeImpl(override val name: String, override val modifier: String? = null) : SqlType

private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val NULL: SqlType = SqlTypeImpl("NULL")
val INTEGER: SqlType = SqlTypeImpl("INTEGER")
val TEXT: SqlType = SqlTypeImpl("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")
val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifierImpl("AUTOINCREMENT")
val UNIQUE: SqlTypeModifier = SqlTypeModifierImpl("UNIQUE")

/** DEFAULT with the value as SQL text, e.g. DEFAULT("0") or DEFAULT("''"). */
fun DEFAULT(value: String): SqlTypeModifier = SqlTypeModifierImpl("DEFAULT $value")
