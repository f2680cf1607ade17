package solbelix;

import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Fetches high scores over HTTP and parses the response
public final class ScoreFetcher implements Runnable {
    private String url;
    private String response;
    private int mode = 0;  // 0=fetch scores, 1=submit score
    private String rankText = null;

    public ScoreFetcher(String url, boolean resetUrl) {
        this.url = url;
    }

    // Performs HTTP GET and returns response text
    private String fetchResponse() {
        HttpConnection conn = null;
        InputStream is = null;
        String result = "";
        byte[] buffer;

        try {
            try {
                // The true argument asks for timeout exceptions. A SecurityException means network
                // access was refused, and an IOException leaves conn null for the check below.
                conn = (HttpConnection) Connector.open(this.url, Connector.READ_WRITE, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            return null;
        }

        if (conn == null) {
            return null;
        }

        try {
            // Check various HTTP error codes
            if (conn.getResponseCode() == HttpConnection.HTTP_BAD_GATEWAY) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_CLIENT_TIMEOUT) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_GATEWAY_TIMEOUT) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_REQ_TOO_LONG) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_GONE) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_VERSION) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_UNSUPPORTED_TYPE) return null;
            if (conn.getResponseCode() == HttpConnection.HTTP_UNAVAILABLE) return null;

            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                return result;
            }

            is = conn.openInputStream();

            // Read in chunks until end of stream, so the buffer grows only
            // with the bytes actually received
            buffer = new byte[1500];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            // This decodes with the platform default encoding.
            result = new String(baos.toByteArray());
            baos.close();

            try {
                if (is != null) {
                    // loaded is set once the body has been read. run clears it again if parsing
                    // fails.
                    GameData.loaded = true;
                    is.close();
                }
            } catch (Throwable t) {
                return null;
            }

            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Throwable t) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Also on an early return: closing twice does nothing
            try {
                if (is != null) {
                    is.close();
                }
                conn.close();
            } catch (IOException e) {
            }
        }
        return result;
    }

    // Sets mode and starts the fetcher thread
    public final void start(int requestMode) {
        // mode is written before the thread starts, so run always sees the requested mode.
        this.mode = requestMode;
        Thread t = new Thread(this);
        try {
            t.start();
        } catch (Exception e) {
        }
    }

    // Thread run method - fetches and parses response
    public final void run() {
        this.response = fetchResponse();
        
        if (this.response == null) {
            // This loading/loaded/failed triple marks failure in three places, and all three must
            // stay alike.
            GameData.loading = true;
            GameData.loaded = false;
            GameData.failed = true;
            return;
        }

        // Parse high score list (mode 0)
        if (mode == 0 && response != null) {
            GameData.loaded = true;
            GameData.failed = false;

            try {
                // Extract player count from response
                String countStr = extractValue(response, "list:");
                // A non-numeric count throws NumberFormatException, which the catch below turns
                // into a failed list.
                int count = Integer.parseInt(countStr);

                // Every entry takes several characters of the response, so a count
                // outside this range cannot describe the received list
                if (count < 0 || count > response.length()) {
                    GameData.loading = true;
                    GameData.loaded = false;
                    GameData.failed = true;
                    return;
                }
                GameData.playerCount = count;
                GameData.playerNames = new String[count];
                GameData.playerScores = new String[count];
                GameData.playerCountries = new String[count];
                GameData.playerRanks = new int[count];

                // Parse each player entry
                for (int i = 0; i < count; i++) {
                    // Response keys are 1-based, so entry 0 reads "name1:", "score1:", "country1:"
                    // and "rank1:".
                    int rank = i + 1;
                    GameData.playerNames[i] = extractValue(response, "name" + rank + ":").toUpperCase();
                    GameData.playerScores[i] = extractValue(response, "score" + rank + ":");
                    GameData.playerCountries[i] = extractValue(response, "country" + rank + ":").toUpperCase();
                    rankText = extractValue(response, "rank" + rank + ":");
                    GameData.playerRanks[i] = Integer.parseInt(rankText);
                }
                // Only a whole list is shown
                GameData.loading = false;
            } catch (RuntimeException e) {
                // A missing or malformed field fails the whole list
                GameData.loading = true;
                GameData.loaded = false;
                GameData.failed = true;
            }
        }

        // Submit score response (mode 1)
        if (mode == 1 && response.length() > 1) {
            GameData.submitted = true;
            GameData.loading = false;
            GameData.loaded = true;
        }
    }

    // Extracts value between key and # delimiter
    private static String extractValue(String data, String key) {
        // With "list:3#name1:AB#" and key "list:", keyPos is 0, the value runs from 5 to the '#'
        // at 6 and gives "3". If the key or a following '#' is absent, substring throws. The list
        // parser in run catches this as a failed list.
        int keyPos = data.indexOf(key);
        int valueStart = keyPos + key.length();
        int valueEnd = data.indexOf("#", valueStart);
        return data.substring(valueStart, valueEnd);
    }
}
