/*
 * One row of the notes list, either a note or a section header. Defaults are -1 and empty strings,
 * so unset text fields are empty rather than null.
 */
package obmemex.androidR.notes;

public class NotesListItem
{
    public int id;
    public String title;
    public String url;
    public String date;
    public String name;
    public Integer type;

    public NotesListItem()
    {
        // Initialize Values.
        initialize();
    }

    private void initialize()
    {
        this.id = -1;
        this.title = "";
        this.url = "";
        this.date = "";
        this.name = "";
        // -1 matches none of the types NotesFragment assigns: 0 personal, 1 institutional, 2
        // header.
        this.type = -1;
    }
}
