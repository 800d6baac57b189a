/*
 * Exercises ClassFinder against classpaths built in a temporary folder: a directory of empty class
 * files and a jar written with JarOutputStream. Each test gathers the callbacks through find. The
 * tests expect a directory class to be reported with its own .class file and a jar class with the
 * jar. Non-class files and jar directory entries must be left out. Missing or unreadable entries
 * are skipped without ending the scan.
 */
package com.belbeno.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassFinderTest
{
    /**
     * TemporaryFolder makes a fresh root before each test and deletes it after, so the helpers can
     * reuse fixed names such as lib.jar.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** Runs the finder and returns each callback as "name=file", sorted. */
    private static List<String> find(ClassFinder finder)
    {
        // Declared final so the anonymous callback can capture it.
        final List<String> found = new ArrayList<String>();
        finder.findClasses(new ClassFinder.IClassAction()
        {
            public void doClass(String class_name, File file)
            {
                found.add(class_name + "=" + file);
            }
        });
        // Sorting whole strings orders by class name first, so assertions do not depend on scan
        // order, e.g. com.acme.Bar sorts before com.acme.util.Foo.
        Collections.sort(found);
        return found;
    }

    /** A directory with class files in nested packages beside a file that is no class. */
    private File classDir() throws IOException
    {
        // The folder name holds ".class", so class names must be cut at the suffix, not the first match.
        File dir = m_tmp.newFolder("out.classes");
        // mkdirs creates com, com/acme and com/acme/util at once; the createNewFile calls below
        // need those parents to exist.
        new File(dir, "com/acme/util").mkdirs();
        new File(dir, "com/acme/Bar.class").createNewFile();
        new File(dir, "com/acme/util/Foo.class").createNewFile();
        // Sits beside the classes so the tests can check that only .class files are reported.
        new File(dir, "com/acme/readme.txt").createNewFile();
        return dir;
    }

    /** A jar with a manifest, a directory entry and two class entries. */
    private File classJar() throws IOException
    {
        File jar = m_tmp.newFile("lib.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
        {
            // org/demo/ is a directory entry that must not be reported; Qux$Inner checks that a
            // nested-class name keeps its dollar sign.
            for (String name : new String[] {"org/demo/", "org/demo/Baz.class", "org/demo/Qux$Inner.class"})
            {
                out.putNextEntry(new JarEntry(name));
                out.closeEntry();
            }
        }
        return jar;
    }

    @Test
    public void findsClassesInDirectoryAndJarEntries() throws IOException
    {
        File dir = classDir();
        File jar = classJar();
        // Joining with File.pathSeparator makes one two-entry classpath that the finder must
        // split.
        List<String> found = find(new ClassFinder(dir + File.pathSeparator + jar));
        assertEquals(Arrays.asList(
                "com.acme.Bar=" + new File(dir, "com/acme/Bar.class"),
                "com.acme.util.Foo=" + new File(dir, "com/acme/util/Foo.class"),
                "org.demo.Baz=" + jar,
                "org.demo.Qux$Inner=" + jar), found);
    }

    @Test
    public void defaultSearchesTheJvmClassPath() throws Exception
    {
        ClassFinder finder = new ClassFinder();
        assertEquals(System.getProperty("java.class.path"), finder.getClassPath());
        // Finds the location ClassFinder itself was loaded from; the assertion treats it as a
        // directory, since a class in a jar would be reported with the jar.
        File classes = new File(ClassFinder.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File own = new File(classes, "com/belbeno/reflection/ClassFinder.class");
        assertTrue(find(finder).contains("com.belbeno.reflection.ClassFinder=" + own));
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullClasspathIsRefused()
    {
        new ClassFinder(null);
    }

    @Test
    public void emptyMissingAndBrokenEntriesAreSkipped() throws IOException
    {
        // An empty classpath yields no callbacks and no exception.
        assertEquals(Collections.emptyList(), find(new ClassFinder("")));

        File dir = classDir();
        File broken = m_tmp.newFile("broken.jar");
        try (FileOutputStream out = new FileOutputStream(broken))
        {
            out.write("not a zip".getBytes("UTF-8"));
        }
        File missing = new File(m_tmp.getRoot(), "missing");
        String sep = File.pathSeparator;
        // The missing path and broken jar come before the directory, so its classes appear only if
        // neither earlier entry stops the scan.
        List<String> found = find(new ClassFinder(missing + sep + broken + sep + dir));
        assertEquals(Arrays.asList(
                "com.acme.Bar=" + new File(dir, "com/acme/Bar.class"),
                "com.acme.util.Foo=" + new File(dir, "com/acme/util/Foo.class")), found);
    }
}
