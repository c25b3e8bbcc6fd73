/*
 * Top-level Tenor response holding the list of results.
 */
package drataren.workmates.chat.chatDetail.models;

import java.io.Serializable;
import java.util.List;

public class TenorResponseModel implements Serializable {
    public List<TenorFormatModel> results;

}
