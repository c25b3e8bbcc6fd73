/*
 * Gson adapter that reads dates in any of three UTC layouts and writes them with milliseconds.
 * Deserialization tries seconds-only, then millisecond, then date-only layouts and returns the
 * first successful parse, or null when none matches. Serialization always uses the millisecond
 * layout with a literal trailing Z.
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
import java.util.TimeZone;

public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date>  {
    private final DateFormat dateFormatWithoutFraction;
    private final DateFormat dateFormatWithFraction;
    private final DateFormat dateFormatWithoutTime;

    public GsonDateAdapter() {
        dateFormatWithoutFraction = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatWithFraction = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormatWithoutTime = new SimpleDateFormat("yyyy-MM-dd");
        // Every format reads and prints in UTC, so the literal Z in the patterns agrees with the
        // zone actually used.
        dateFormatWithoutFraction.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormatWithFraction.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormatWithoutTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        List<DateFormat> formats = new ArrayList<>();
        formats.add(dateFormatWithoutFraction);
        formats.add(dateFormatWithFraction);
        formats.add(dateFormatWithoutTime);

        String dateText = element.getAsString();
        // The date-only layout comes last because DateFormat.parse ignores trailing text, so it
        // would accept a full timestamp and drop its time. A millisecond timestamp fails the first
        // layout at the dot and is parsed by the second.
        for(DateFormat format : formats){
            try{
                return format.parse(dateText);
            } catch (ParseException e) {}
        }
        return null;
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        // The Date's instant is printed in UTC, for example midnight UTC becomes T00:00:00.000Z.
        return new JsonPrimitive(dateFormatWithFraction.format(date));
    }
}
