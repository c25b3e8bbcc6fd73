/*
 * One deserialized news item; SyncToyotaNewsAction maps it into a NewsModel, converting the int id
 * to text.
 */
package drataren.workmates.introduction.model.toyota;

import java.io.Serializable;
import java.util.Date;

public class ToyotaModel implements Serializable {
    public int id;
    public ToyotaTextModel title;
    public ToyotaTextModel content;
    public Date date;
    public String link;
    public ToyotaExerptModel excerpt;
}
