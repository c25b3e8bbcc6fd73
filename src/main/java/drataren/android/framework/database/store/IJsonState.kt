/*
 * Marks state that is an IState and also Java-serializable.
 */
package drataren.android.framework.database.store

import java.io.Serializable

interface IJsonState : IState, Serializable {
}
