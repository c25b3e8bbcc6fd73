/*
 * Reads the whole file as text in the platform default charset, joining lines with no separator,
 * so lines a and b come back as ab and an empty file as an empty string.
 */
package drataren.android.storage.file.executor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class TextReadExecutor implements ReadExecutor<String> {
    @Override
    public String read(FileInputStream fileInputStream) throws Throwable {
        InputStreamReader inputReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputReader);
            StringBuilder data = new StringBuilder();
            String value;
            while ((value = bufferedReader.readLine()) != null) {
                data.append(value);
            }
            return data.toString();
        } finally {
            try {
                // Close errors are ignored; closing the reader also closes the file stream.
                inputReader.close();
            } catch (Throwable e) {

            }
            try {
                bufferedReader.close();
            } catch (Throwable e) {

            }
        }
    }
}
