/*
 * Plain school id and name; SchoolItem is a School, so views accept either.
 */
package school

open class School(val id: Int, val name: String)

/** A school as the affiliated schools list carries it. */
class SchoolItem(id: Int, name: String) : School(id, name)
