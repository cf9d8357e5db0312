/*
 * Resolves classes by asking a list of class loaders in turn, newest first, and then the current
 * thread's context class loader. The add method puts each non-null loader at the head of a
 * synchronized list, and loadClass walks that list until one loader succeeds.
 */
package dranovel.jobserver.boot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ComboClassLoader extends ClassLoader
{
   private final List classLoaders = Collections.synchronizedList(new ArrayList());
   
   public ComboClassLoader()
   {
      super();
      // The bootstrap loader is reported as null for Object, so this adds nothing and the loader
      // of this class becomes the first entry.
      add(Object.class.getClassLoader());
      add(this.getClass().getClassLoader());
   }
   
   public void add(ClassLoader classLoader)
   {
      if (classLoader != null)
         classLoaders.add(0, classLoader);
   }
   
   public Class loadClass(String name) throws ClassNotFoundException
   {
      for (Iterator iter = classLoaders.iterator(); iter.hasNext();)
      {
         try
         {
            return ((ClassLoader) iter.next()).loadClass(name);
         }
         catch (ClassNotFoundException e)
         {
            // Swallow.
         }
      }

      ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
      // A ClassNotFoundException from the context loader is not caught here, so it propagates to
      // the caller.
      if (contextClassLoader != null)
         return contextClassLoader.loadClass(name);

      throw new ClassNotFoundException(name);
   }  
}
