/*
 * Gson date adapter with the same three layouts, but the formats keep the default time zone, so
 * the trailing Z is only matched as text. Dates are read and written as local times. The first
 * layout that parses wins, null means no layout matched, and serialization uses the millisecond
 * layout.
 */
package drataren.workmates.shared.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private final DateFormat dateFormatWithoutFraction;
    private final DateFormat dateFormatWithFraction;
    private final DateFormat dateFormatWithoutTime;

    public GsonUTCDateAdapter() {
        dateFormatWithoutFraction = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatWithFraction = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        List<DateFormat> formats = new ArrayList<>();
        formats.add(dateFormatWithoutFraction);
        formats.add(dateFormatWithFraction);
        formats.add(dateFormatWithoutTime);

        String dateText = element.getAsString();
        // Order matters: parse ignores trailing text, so the date-only layout sits last to avoid
        // truncating full timestamps.
        for(DateFormat format : formats){
            try{
                return format.parse(dateText);
            } catch (ParseException ignore) {
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(dateFormatWithFraction.format(date));
    }
}
