/*
 * Holds one list entry as a mutable record with a numeric id, a title, content, type text and an
 * int done flag, each with a plain getter and setter; the adapter reads these to fill a row and
 * shows a done value of 1 as checked.
 */
package in.zalnetra.notesremindersandalarms.Item;

public class Item {

    protected int idAdapter;
    protected String titleAdapter;
    protected String typeAdapter;
    protected String contentAdapter;
    protected int doneAdapter;

    /**
     * Arguments come as title, content, type while the fields are declared title, type, content,
     * so callers must pass content before type.
     */
    public Item(int idAdapter, String titleAdapter, String contentAdapter, String typeAdapter, int doneAdapter) {
        this.idAdapter = idAdapter;
        this.titleAdapter = titleAdapter;
        this.typeAdapter = typeAdapter;
        this.contentAdapter = contentAdapter;
        this.doneAdapter = doneAdapter;
    }

    public String getTitleAdapter() {
        return titleAdapter;
    }

    public void setTitleAdapter(String titleAdapter) {
        this.titleAdapter = titleAdapter;
    }

    public String getTypeAdapter() {
        return typeAdapter;
    }

    public void setTypeAdapter(String typeAdapter) {
        this.typeAdapter = typeAdapter;
    }

    public String getContentAdapter() {
        return contentAdapter;
    }

    public void setContentAdapter(String contentAdapter) {
        this.contentAdapter = contentAdapter;
    }

    public int getIdAdapter() {
        return idAdapter;
    }

    public void setIdAdapter(int idAdapter) {
        this.idAdapter = idAdapter;
    }

    public int getDoneAdapter() {
        return doneAdapter;
    }

    public void setDoneAdapter(int doneAdapter) {
        this.doneAdapter = doneAdapter;
    }
}
