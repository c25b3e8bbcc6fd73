/*
 * Two string lists, attending and notAttending, both starting empty.
 */
package drataren.workmates.social.models;

import java.util.ArrayList;
import java.util.List;

public class GoingListModel {
	public List<String> attending = new ArrayList<>();
	public List<String> notAttending = new ArrayList<>();
}
