import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;

/**
 * Applet that sends one line of text to a CGI script and shows its reply. It reads the applet
 * parameters "server" and "key".
 */
public class CGIApplet extends Applet
{
    /*** CONSTANTS ***/
    /** The width of the text fields. */
    final int lineWidth = 40;

    /*** ATTRIBUTES ***/
    /** The font we'll be using throughout the controls. */
    private final Font font = new Font("SansSerif", Font.BOLD, 10);
    
    private final TextField sendLine;
    private final TextField replyLine;

    /** The index to the server parameter in {@link parameterInfo}. */
    private final int serverParameter;

    /** The index to the key parameter in {@link parameterInfo}. */
    private final int keyParameter;

    /** The descriptions of all the applet's parameters. */
    private final String parameterInfo[][];
    
    /** Constructor */
    public CGIApplet()
    {
        // Labels and buttons that set no font of their own take this one from the applet.
        setFont(font);
        this.sendLine = new TextField("", lineWidth);
        this.replyLine = new TextField("", lineWidth);
        this.sendLine.setFont(font);        
        this.replyLine.setFont(font);

        // Specify the applet's allowed parameters...
        this.serverParameter = 0;
        this.keyParameter = 1;
        this.parameterInfo = new String [][] {

            { "server", "URL",
              "The server URL of the CGI script to contact." },

            { "key", "String",
              "The query string key name expected by the CGI script for input." }
        };
    }

    // Returns the value of the named applet parameter, failing if it is missing.
    protected String checkParameter(String parameterName)
        throws RuntimeException {

        // getParameter gives null when the applet tag has no such parameter.
        String p = getParameter(parameterName);
        if (p == null)
            throw new RuntimeException(
                new StringBuffer("Parameter: ")
                .append(parameterName)
                .append(" is missing.")
                .toString());

        return p;
    }

    /**
     * Each row is name, type and description. The array itself is returned, so changes by the
     * caller affect later lookups.
     */
    public String [][] getParameterInfo() {
        return this.parameterInfo;
    }

    // Accessor.
    protected TextField getReplyLine() {
        return this.replyLine;
    }
    
    // Accessor.
    protected TextField getSendLine() {
        return this.sendLine;
    }
    
    // Sets up controls for the applet
    public void init()
        throws RuntimeException
    {
        // Two header labels, the send panel, the reply panel and the button panel. With no server
        // parameter the header is skipped and only three rows are filled.
        final int numRows    = 5;
        final int numColumns = 1;
        
        setBackground(Color.white);
        // Components fill the grid top to bottom in the order they are added, so the order of the
        // setup calls sets the layout.
        setLayout(new GridLayout(numRows, numColumns));        

        // Header line: Who you're sending to...
        setupHeader();

        // Send and reply text fields ...
        setupTextFields();

        // Command buttons ...
        setupButtons();

        // Throw an exception if any of the parameters are missing
        for (int i = 0; i < this.parameterInfo.length; i++)
            checkParameter(this.parameterInfo[i][0]);
    }

    // Upon pressing return or the "Send" button, this method is called
    // to get the contents of the text field, send them to the
    // server, and display its reply.
    protected void sendLineToServer(String line)
    {
        // Any failure, including network errors, is shown in the reply field instead of leaving
        // the event handler.
        try {
            String server = getParameter(this.parameterInfo[this.serverParameter][0]);
            if (server == null)
                throw new RuntimeException("Missing `server' parameter.");

            String k = getParameter(this.parameterInfo[this.keyParameter][0]);
            // Form encoding keeps spaces and '&' from breaking the query, so "a b&c" becomes
            // "a+b%26c".
            String v = URLEncoder.encode(line);
            if (k == null) {
                throw new RuntimeException("Missing `key' parameter.");
            }

            // The URL is server, then '?', then key=value. With key "msg", "hi there" is sent as
            // ?msg=hi+there.
            CGIClient client = new CGIClient(
                new StringBuffer().append(server).append("?").append(k).append("=").append(v).toString());
            String reply = client.getResponse();
            // The reply field is one line, so line breaks become spaces. The break added after the
            // last line leaves a trailing space.
            reply = reply.replace('\n', ' ');
            getReplyLine().setText(reply);
        }
        catch (Exception e)
        {
            getReplyLine().setText(e.toString());
        }
    }

    // Creates a panel with a `Send' and a `Clear' button.
    protected void setupButtons()
    {        
        // Place the Send and Clear buttons side-by-side in their own Panel...
        Panel buttonPanel = new Panel();

        Button button      = new Button("Send");
        final CGIApplet self = this;
                
        button.addActionListener(
            new ActionListener() {  // Adapter... "self" is the outer-class
                public void actionPerformed(ActionEvent event) {
                    // The Send button and Enter in the send field run the same action.
                    self.sendLineToServer(self.getSendLine().getText());
                }
            });
        buttonPanel.add(button);
        
        button = new Button("Clear");
        button.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    self.getSendLine().setText("");
                    self.getReplyLine().setText("");
                }
            });
        buttonPanel.add(button);

        add(buttonPanel);
    }
    
    // Adds header labels showing the server name
    protected void setupHeader()
    {
        String serverName = getParameter(
            this.parameterInfo[this.serverParameter][0]);
        // The header is shown only when the server parameter is present.
        if (serverName != null)
        {
            Label label = new Label("Send a message to:", Label.CENTER);
            label.setBackground(Color.white);
            add(label);

            label = new Label(serverName, Label.CENTER);
            add(label);
        }
    }

    // Creates panels with a text field for submitting text to a server and
    // one for displaying its reply.
    protected void setupTextFields()
    {        
        Panel sendPanel = new Panel();
        sendPanel.add(new Label("Send: "));               
        // This local name refers to the same field object as the member.
        TextField sendLine = getSendLine();
        final CGIApplet self = this;
        sendLine.addActionListener(
            new ActionListener() {  // Adapter... "self" is the outer-class
                public void actionPerformed(ActionEvent event) {
                    self.sendLineToServer(self.getSendLine().getText());
                }
            });
        sendPanel.add(sendLine);
        add(sendPanel);

        Panel replyPanel = new Panel();
        replyPanel.add(new Label("Reply: "));               
        replyPanel.add(getReplyLine());
        add(replyPanel);
    }
}
