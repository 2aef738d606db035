/*
 * Loads a properties resource for a locale into a static table and builds messages from it with
 * {n} placeholders. loadMessages tries the full locale name first, then its two-letter language,
 * then the base file. loadProperties reads lines through readPropertyLine, joins continued lines,
 * splits key from value and unescapes both. formatMessage loads the default locale on first use
 * and swaps each outermost {n} for the argument at index n via formatArgument. A missing key, a
 * failed load or a bad argument gives "???".
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class MessageBundle {
    private static Hashtable messages;
    private static String errorMessage = null;

    public static boolean loadDefaultMessages() {
        String locale = System.getProperty("microedition.locale");
        return loadMessages(locale);
    }

    public static boolean loadMessages(String locale) {
        InputStream is = null;
        // The runtime object's class is used only to reach getResourceAsStream, and every name
        // starts with '/', so lookup starts at the resource root.
        Class inst = Runtime.getRuntime().getClass();
        try{
            // Requiring at least two characters keeps the later substring(0, 2) in range.
            if(locale != null && locale.length() > 1)
            {
                // The base name is split around its extension so a locale can go in between. For
                // example, "en-US" becomes "/messages_en_US.properties", and if that is missing,
                // "/messages_en.properties" is tried.
                int li = "/messages.properties".lastIndexOf('.');
                String loc = "/messages.properties".substring(0, li);
                String ex =  "/messages.properties".substring(li);
                locale = locale.replace('-', '_');
                is = inst.getResourceAsStream(loc + '_' + locale + ex);
                if(is == null)
                {
                    is = inst.getResourceAsStream(loc + '_' + locale.substring(0, 2) + ex);
                }
            }

            if(is == null)
            {
                is = inst.getResourceAsStream("/messages.properties");
            }

            if(is == null)
            {
                // The reason goes into errorMessage, false is returned and the table is not
                // touched.
                errorMessage = formatArgument(DISPLAY_CANNOT_FIND_RESOURCE_REASON_ERROR, new Object[]{"No messages found"});
                return false;
            }
            // A new table replaces any earlier one before parsing, so keys from a locale loaded
            // before do not linger.
            messages = new Hashtable();
            loadProperties(is);
        }
        catch(Exception e)
        {
            // Any exception during lookup or parsing, including from the parser, ends in a false
            // return.
            errorMessage = formatArgument(DISPLAY_CANNOT_FIND_RESOURCE_REASON_ERROR, new Object[]{e.getMessage()});
            return false;
        }
        return true;
    }

    public static final String getMessage(String key) {
        return formatMessage(key, null);
    }

    public static final String formatMessage(String key, Object[] args){
        // While messages is still null, each call tries the default locale again, and a failed try
        // returns "???".
        if(messages == null && !loadDefaultMessages())
        {
           return MISSING_VALUE;
        }

        int len;
        int argbraceCnt = 0;
        int i, n;
        int start = -1;
        StringBuffer msgBuffer;
        String format, message;
        msgBuffer = new StringBuffer();
        format = (String) messages.get(key);
        if(format == null){
            return MISSING_VALUE;
        }

        len = format.length();
        // argbraceCnt tracks brace depth, and only a brace opening at depth 1 starts a
        // placeholder; text from n up to it is copied first. For example, "Hi {0}!" with {"Bob"}
        // appends "Hi ", then "Bob" at the '}', then n moves past it, and the final "!" gives "Hi
        // Bob!".
        for(i = 0, n = 0; i < len; ++i){
            if(format.charAt(i) == '{')
            {
                argbraceCnt++;
                if (argbraceCnt == 1)
                {
                    start = i;
                    msgBuffer.append(format.substring(n, i));
                    n = i;
                }
            }
            if(format.charAt(i) == '}')
            {
                if(argbraceCnt == 1)
                {
                    message = formatArgument(format.substring(start+1, i), args);
                    msgBuffer.append(message);
                    start = -1;
                    n = i + 1;
                }
                argbraceCnt--;
            }
        }
        // For an unclosed brace, the rest of the text after it is used as the argument name, so "A
        // {0" gives "A " plus argument 0.
        if(argbraceCnt > 0)
        {
            message = formatArgument(format.substring(start+1), args);
            msgBuffer.append(message);
        }
        else
        {
            // Copies whatever follows the last closed placeholder.
            msgBuffer.append(format.substring(n));
        }
        return msgBuffer.toString();
    }

    /**
     * Parses the usual properties line format. Leading whitespace is skipped, blank lines and
     * lines starting with '#' or '!' are ignored, and a trailing unescaped backslash joins the
     * next line.
     */
    private static synchronized void loadProperties(InputStream inStream) throws IOException
	{
		int len;
		char c;
		String line, key, value;
		InputStreamReader isr;
		isr = new InputStreamReader(inStream);

		while(true)
		{
			line = readPropertyLine(isr);

			if(line == null)
			{
				break;
			}

			if(line.length() > 0)
			{
				len = line.length();
				int keyStart;
				for(keyStart=0; keyStart<len; keyStart++)
				{
					if(WHITE_SPACE.indexOf(line.charAt(keyStart)) == -1)
						break;
				}
				if(keyStart == len)
					continue;
				c = line.charAt(keyStart);
				if((c == '#') || (c == '!'))
				{
					continue;
				}

				// Each pass drops the final backslash, trims the next line's leading whitespace
				// and appends it. Passes repeat while the joined line still ends in an odd number
				// of backslashes. At end of stream an empty line is joined.
				while(isEscaped(line))
				{
					String nextLine = readPropertyLine(isr);
					if(nextLine == null)
					{
						nextLine = "";
					}

					String loppedLine = line.substring(0, len-1);

					int startIndex;
					for(startIndex=0; startIndex<nextLine.length(); startIndex++)
					{
						if(WHITE_SPACE.indexOf(nextLine.charAt(startIndex)) == -1)
							break;
					}
					nextLine = nextLine.substring(startIndex, nextLine.length());
					line = new String(loppedLine + nextLine);
					len = line.length();
				}
				
				int separatorIndex;
				// The key ends at the first unescaped '=', ':' or whitespace. A backslash skips
				// the character after it, so "a\=b=c" gives the key "a\=b", which unescapes to
				// "a=b".
				for(separatorIndex=keyStart; separatorIndex<len; separatorIndex++)
				{
					c = line.charAt(separatorIndex);
					if(c == '\\')
					{
						separatorIndex++;
					}
					else if(KEY_VALUE_SEPARATOR.indexOf(c) != -1)
						break;
				}

				int valueIndex;
				// Whitespace after the key is skipped, then one '=' or ':' at most is consumed,
				// then more whitespace. So "k : v", "k=v" and "k v" all give key "k" and value
				// "v".
				for(valueIndex=separatorIndex; valueIndex<len; valueIndex++)
				{
					c = line.charAt(valueIndex);
					if(WHITE_SPACE.indexOf(c) == -1)
						break;
				}

				if(valueIndex < len)
				{
					if(STRICT_KEY_VALUE_SEPARATOR.indexOf(c) != -1)
					{
						valueIndex++;
					}
				}
				while(valueIndex < len)
				{
					c = line.charAt(valueIndex);
					if(WHITE_SPACE.indexOf(c) == -1)
						break;
					valueIndex++;
				} 
				key = line.substring(keyStart, separatorIndex);
				// When no separator is found the whole line is the key and the value is empty.
				value = (separatorIndex < len) ? line.substring(valueIndex, len) : ""; 
				key = unescape(key);
				value = unescape(value);
				// A repeated key overwrites the value from the earlier line.
				messages.put(key, value);
			}
		}
	}

    /**
     * Reads characters up to '\r' or '\n' and returns them without the terminator. An empty line
     * comes back as "", so a "\r\n" pair yields an extra empty line that the caller skips. Null is
     * returned only at end of stream with nothing read.
     */
    private static String readPropertyLine(InputStreamReader reader) throws java.io.IOException
    {
        String returnLine = "";
        int data;

        while((data = reader.read()) != -1){
            if(((char)data == '\r') || ((char)data == '\n')){
                returnLine = returnLine.toString();
                return returnLine;
            }
            returnLine += (char) data;
        }

        if(returnLine.length() > 0)
        {
            returnLine = returnLine.toString();
        }
        else
        {
            returnLine = null;
        } 
            return returnLine;
    }

	/**
	 * Counts trailing backslashes. Only an odd count means the last one escapes the line end, so
	 * "a\" is escaped and "a\\" is not.
	 */
	private static boolean isEscaped(String input)
	{
		boolean escaped = false;
		int i=input.length()-1;
		while (i >= 0 && input.charAt(i--) == '\\')
		{
			escaped = !escaped;
		}
		return escaped;
	}

	private static String unescape(String keyword)
	{
		int length = keyword.length();
		int i = 0;
		int value;
		char character;
		StringBuffer buffer = new StringBuffer(length);

		while (i < length)
		{
			character = keyword.charAt(i++);
			if (character == '\\')
			{
				character = keyword.charAt(i++);
				if (character == 'u')
				{
					value = 0;
					for (int j = 0;  j < 4; j++)
					{
						character = keyword.charAt(i++);
						switch (character)
						{
							case '0': case '1': case '2': case '3': case '4':
							case '5': case '6': case '7': case '8': case '9':
								value = (value << 4) + character - '0';
								break;
							case 'a': case 'b': case 'c':
							case 'd': case 'e': case 'f':
								value = (value << 4) + 10 + character - 'a';
								break;
							case 'A': case 'B': case 'C':
							case 'D': case 'E': case 'F':
								value = (value << 4) + 10 + character - 'A';
								break;
							default:
								return MISSING_VALUE;
						}
					}
					buffer.append((char) value);
				}
				else
				{
					if (character == 't') 
					{
						character = '\t';
					}
					else if (character == 'r') 
					{
						character = '\r';
					}
					else if (character == 'n') 
					{
						character = '\n';
					}
					else if (character == 'f') 
					{
						character = '\f';
					}
					buffer.append(character);
				}

			}
			else
			{
				buffer.append(character);
			}
		}
		return buffer.toString();
	}

    /**
     * The placeholder text is read as a decimal index. A non-number, a null array, an index out of
     * range or a null element gives "???", so "{1}" with one argument yields "???".
     */
    private static String formatArgument(String arg, Object[] args){
        int i;
        String value = "";
		try{
        	i = Integer.parseInt(arg);
        	if(args == null || i < 0 || i >= args.length || args[i] == null){
        	    value = MISSING_VALUE;
        		}
        	else{
        	    value = args[i].toString();
        		}
        	}
		catch(NumberFormatException ex)
		{
        value = MISSING_VALUE;
		}
        return value;
    }

	private static final String WHITE_SPACE = " \t\r\n\f";
	/**
	 * Whitespace is also a separator, so "key value" splits without '=' or ':'.
	 */
	private static final String KEY_VALUE_SEPARATOR = "=: \t\r\n\f";
	/**
	 * Only these two characters are consumed as the single explicit separator.
	 */
	private static final String STRICT_KEY_VALUE_SEPARATOR = "=:";
	private static final String MISSING_VALUE = "???";
	private static final String DISPLAY_CANNOT_FIND_RESOURCE_REASON_ERROR = "Cannot Find Resource, reason: {0}";

}
