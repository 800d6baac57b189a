package com.belbeno.reflection;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ClassFinder
 * Locates all class files on CLASSPATH
 */

public class ClassFinder
{
    public interface IClassAction
    {
        void doClass(String class_name, File file);
    }

    private String m_classpath;

    /**
     * setup the classfinder to work on "java.class.path" which is the CLASSPATH env variable.
     */
    public ClassFinder()
    {
        this(System.getProperty("java.class.path"));
    }

    /**
     * setup the classfinder to work on the given string
     */
    public ClassFinder(String classpath)
    {
        if (classpath == null)
            throw new IllegalArgumentException("The classpath must not be null.");
        m_classpath = classpath;
    }

    /**
     * get the string that is searched, this is normally set by <b>java.class.path</b>
     */
    public String getClassPath()
    {
        return m_classpath;
    }

    /**
     * perform the search on the classpath and call the action on each discovered classfile.
     * @param action a non-null action
     */
    public void findClasses(IClassAction action)
    {
        // Get the classfiles from CLASSPATH
        String sep = System.getProperty("path.separator");
        // Adjacent separators yield no empty token, so an empty classpath produces no callbacks.
        StringTokenizer tkr = new StringTokenizer(m_classpath, sep);
        while (tkr.hasMoreTokens())
        {
            String path = tkr.nextToken();
            // The same path is passed twice: the first stays fixed as the root to strip from class
            // names, and the second is walked.
            doPath(new File(path), new File(path), action);
        }
    }

    // Get a list of all the classes below a certain point in the hierarchy

    /**
     * Search the path for classfiles, and jar files.
     */
    private void doPath(File classPath, File path, IClassAction action)
    {
        if (!path.isDirectory())
        {
            // Not a directory; it may be a jar file
            if (path.getName().endsWith(".jar"))
            {
                // The jar is closed on exit. A jar that cannot be opened or read is skipped
                // silently, and callbacks already made stand.
                try (JarFile jf = new JarFile(path))
                {

                    Enumeration<JarEntry> entries = jf.entries();
                    while (entries.hasMoreElements())
                    {
                        JarEntry je = entries.nextElement();
                        String className = je.getName();
                        // Cuts at the first ".class" in the entry name. Directory entries and
                        // other resources without it are skipped.
                        int pos = className.indexOf(".class");
                        if (pos != -1)
                        {
                            // Make dot path
                            className = className.substring(0, pos);
                            className = className.replace('/', '.');
                            if (className.startsWith("."))
                                className = className.substring(1);

                            // For jar entries the jar file itself is passed, not the entry. The
                            // directory walk passes the class file.
                            action.doClass(className, path);
                        }
                    }
                }
                catch (IOException ignoreMe)
                {
                }
            }
        }
        else
        {
            // Walk the directory structure
            File[] files = path.listFiles();
            // listFiles returns null for an unreadable directory, which is then skipped.
            if (files == null)
                return;
            for (int i = 0; i < files.length; i++)
            {
                File f = files[i];
                if (f.isDirectory())
                {
                    doPath(classPath, f, action);
                }
                else if (f.getName().endsWith(".class"))
                {
                    doFile(classPath, f, action);
                }
            }
        }
    }

    /**
     * Derive the class name from the classfile and pass it to the action.
     */
    private static void doFile(File classPath, File classFile, IClassAction action)
    {
        // Figure out the class name
        String className = classFile.toString();
        int dotClass = className.lastIndexOf(".class");
        if (dotClass > 0)
        {
            // Strip the .class suffix
            className = className.substring(0, dotClass);

            // Remove the classpath root from the class name, if present
            String cp = classPath.toString();
            // Strip only when the file path begins with the root. For root "/cp" and file
            // "/cp/a/b/C", this gives "a/b/C", then "a.b.C" below.
            if (className.startsWith(cp))
            {
                // Strip the root and the following separator
                className = className.substring(cp.length() + 1);
            }

            // Turn the path into a dotted name
            className = className.replace(File.separatorChar, '.');
            if (className.startsWith("."))
                className = className.substring(1);
            action.doClass(className, classFile);
        }
        else
        {
            // doPath passes only names ending in ".class", so with the last ".class" found this is
            // reached only when the whole path is ".class" itself.
            throw new IllegalArgumentException("Not a classfile: " + classFile);
        }
    }
}
