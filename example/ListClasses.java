/*
 * Chooses the classpath, then hands ClassFinder a callback that prints one line per class as
 * findClasses reports it, so lines come out in the finder's own scan order, unsorted.
 */
import com.belbeno.reflection.ClassFinder;

import java.io.File;

/**
 * Prints each class found on a classpath as its name, a tab and the File it came from.
 * Scans the classpath given as the first argument, else the JVM's own.
 */
public class ListClasses
{
    /**
     * @param args an optional classpath to scan
     */
    public static void main(String[] args)
    {
        // Arguments after the first are ignored.
        ClassFinder finder = args.length > 0 ? new ClassFinder(args[0]) : new ClassFinder();
        finder.findClasses(new ClassFinder.IClassAction()
        {
            public void doClass(String class_name, File file)
            {
                System.out.println(class_name + "\t" + file);
            }
        });
    }
}
