package cbge.data;

import cbge.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class Ressource
{
    /**
     * A missing file is logged, and Log.error ends the process.
     */
    public static InputStream get (String file)
    {
	try
	{
	    return new FileInputStream (new File (file));
	}
	catch (FileNotFoundException e)
	{
	    Log.error (e);
	    return null;
	}
    }
    public static long size (String file)
    {
	// File.length gives 0 for a file that does not exist.
	return new File (file).length ();
    }
}
