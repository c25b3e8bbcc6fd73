/*
 * Builds a short display line naming the people in a list, choosing one of several formats by how
 * many there are, with wording taken from the app's string resources.
 */
package drataren.workmates.kudos.business;

import android.content.Context;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.people.models.People;

public class KudosHelper {

    /**
     * A null list is treated the same as an empty one. For five people, the output is the first
     * two first names joined by a comma, with 3 passed as the count of others.
     */
    public static String getMemberText(Context context, List<People> list) {
        StringBuilder text = new StringBuilder();
        int numMember = list != null ? list.size() : 0;
        switch (numMember) {
            case 0:
                text.append(context.getString(R.string.No_People));
                break;

            case 1:
                // A single person is shown by full name, while every larger group uses first names
                // only.
                text.append(list.get(0).fullName);
                break;

            case 2:
                text.append(String.format(context.getString(R.string.name_and_name),
                        list.get(0).firstName,
                        list.get(1).firstName));
                break;

            case 3:
                // Three people use the same two-slot format as two people, with the first slot
                // holding "A, B" and the second holding C.
                text.append(String.format(context.getString(R.string.name_and_name),
                        list.get(0).firstName + ", " + list.get(1).firstName,
                        list.get(2).firstName));
                break;

            default:
                text.append(String.format(context.getString(R.string.name_and_number_other),
                        list.get(0).firstName + ", " + list.get(1).firstName,
                        numMember - 2));
                break;
        }

        return text.toString();
    }
}
