package drataren.android.framework.database.store

abstract class MemoryStore<S> : StoreBase<S>() {
    final override fun clearData() {
    }

    final override fun saveData(s: S) {
    }

    final override fun initState(): S? {
        return newState()
    }
}
