// Stand-in for the LitePal ORM library: base class of the models stored in its tables.
package org.litepal.crud;

public class LitePalSupport {

    /** The row id, 0 while the model is not saved. */
    long baseObjId;

    /** Like saveThrows, but gives back false instead of throwing. */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (Exception e) {
            android.util.Log.e("LitePal", "save failed: " + e);
            return false;
        }
    }

    /** Inserts a new row, or writes every non-null field back to the row of a saved model. */
    public void saveThrows() {
        if (!isSaved()) {
            DataHandler.insert(this);
        } else {
            DataHandler.update(getClass(), DataHandler.values(this, false), new String[]{"id = ?", String.valueOf(baseObjId)});
        }
    }

    /** Writes to row id the fields whose values differ from a newly constructed model's. */
    public int update(long id) {
        return DataHandler.update(getClass(), DataHandler.values(this, true), new String[]{"id = ?", String.valueOf(id)});
    }

    /** Writes to the rows matching the conditions the fields whose values differ from a newly constructed model's. */
    public int updateAll(String... conditions) {
        return DataHandler.update(getClass(), DataHandler.values(this, true), conditions);
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = DataHandler.delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
        clearSavedState();
        return rows;
    }

    /** Makes the next save insert a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }
}
