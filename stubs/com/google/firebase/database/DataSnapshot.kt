// Stand-in for the Firebase realtime database client's DataSnapshot
// (com.google.firebase.database.DataSnapshot): one node of the JSON tree (org.json), or none.
package com.google.firebase.database

import org.json.JSONArray
import org.json.JSONObject

class DataSnapshot internal constructor(private val node: Any?) {

    /**
     * The node as the client gives it: objects as HashMap<String, Any>, arrays as ArrayList,
     * strings, Long or Double numbers, booleans; null when the node does not exist.
     */
    val value: Any?
        get() = toValue(node)

    fun exists(): Boolean = node != null

    /** Children of an object in key order, of an array by index. */
    val children: Iterable<DataSnapshot>
        get() = when (node) {
            is JSONObject -> node.keys().asSequence().sorted().map { DataSnapshot(nodeAt(node, it)) }.toList()
            is JSONArray -> (0 until node.length()).map { DataSnapshot(nodeAt(node, it.toString())) }
            else -> emptyList()
        }

    /**
     * The children above sort keys as plain strings ("10" before "2"), unlike the Firebase client,
     * which puts integer keys first in numeric order.
     */
    fun child(key: String): DataSnapshot = DataSnapshot(nodeAt(node, key))

    companion object {
        /** The node at the slash-separated [path] under [node], or null when there is none. */
        internal fun nodeAt(node: Any?, path: String): Any? {
            var current = node
            for (key in path.split('/').filter { it.isNotEmpty() }) {
                val index = key.toIntOrNull()
                current = when (current) {
                    is JSONObject -> current.opt(key)
                    is JSONArray -> if (index != null) current.opt(index) else null
                    else -> null
                }
            }
            return if (current == JSONObject.NULL) null else current
        }

        private fun toValue(node: Any?): Any? = when (node) {
            is JSONObject -> HashMap<String, Any>().also { map ->
                node.keys().forEach { key -> toValue(nodeAt(node, key))?.let { map[key] = it } }
            }
            is JSONArray -> ArrayList<Any?>().also { list ->
                for (index in 0 until node.length()) list.add(toValue(nodeAt(node, index.toString())))
            }
            is Int, is Long -> (node as Number).toLong()
            is Number -> node.toDouble()
            else -> node
        }
    }
}
