/*
 * One Tenor rendition: its url and the dims integer list.
 */
package drataren.workmates.chat.chatDetail.models;

import java.io.Serializable;
import java.util.List;

public class TenorGifModel implements Serializable {
    public String url;
    public List<Integer> dims;

}
