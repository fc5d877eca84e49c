import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a URL and reads its body as text.
 */
public class CGIClient
{
    /** The <code>URLConnection</code> for which output will be read from
        the CGI server. */
    private final URLConnection connection;

    /** Constructor creates a new <code>URLConnection</code> to the CGI
        script located at {@param url}. */
    public CGIClient(String url)
           throws MalformedURLException, IOException {
        
        URL u = new URL(url);
        this.connection = u.openConnection();
        this.connection.setDoInput(true);
    }

    /** Return the <code>URLConnection</code> for which output will be read from. */
    protected URLConnection getConnection() {
        return this.connection;
    }
    
    /** Retrieve the output from the script. */
    public String getResponse()
        throws IOException
    {
        // Getting the stream is what connects. Bytes are decoded with the platform default
        // charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(getConnection().getInputStream()));
        String s = "";
        String line = null;

        // The reader, and with it the connection's stream, is closed even when reading fails.
        try {
            for (line = r.readLine(); line != null; line = r.readLine()) {
                // readLine drops "\n", "\r" or "\r\n". Every line ends with "\n" again, and an empty
                // body gives "".
                s += line + "\n";
            }
        }
        finally
        {
            r.close();
        }

        return s;
    }
}
