/*
 * Builds the class loader for the shared container, and runs a configured startup listener through
 * it. createSharedJSContainerClazzLoader collects every .jar file in the common-lib/workflow
 * directory under the resource root. It wraps them in a child-first or parent-first loader over
 * the given root loader. initalizeContainer picks a listener class name by type code and loads it
 * through the supplied loader. It checks the class against ContainerStartupListener, then runs
 * onStartup with that loader set as the thread's context class loader.
 */
package dranovel.jobserver.server;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

import org.nortera.bundle.container.ContainerStartupException;
import org.nortera.bundle.container.ContainerStartupListener;

import dranovel.jobserver.util.ChildClassLoader;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Utility class for Server container initialization 
 */
public class ServerContainerUtil {

  public static ClassLoader createSharedJSContainerClazzLoader(ClassLoader oRootClazzLoader)  throws MalformedURLException {
      // Load jars from common Jar directory
      String libpath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "common-lib" + ResourceFactory.FILESEP + "workflow";
      File fLibPath = new File(libpath);

      ArrayList aurls = null;
      // The list stays null only when the directory is missing or is not a directory. An existing
      // directory with no jars yields an empty list.
      if (fLibPath.exists() && fLibPath.isDirectory()) {
        aurls = new ArrayList();
        File afiles[] = fLibPath.listFiles();
        for (int i = 0; i < afiles.length; i++) {
          if (afiles[i].isFile() && afiles[i].getName().endsWith(".jar")) {
            // Each URL string is "file:" plus the absolute path. Subdirectories and files without
            // the .jar suffix are skipped.
            aurls.add("file:" + afiles[i].getAbsolutePath());
          }
        }
      }

      URL aURLfiles[] = null;
      if (aurls != null) {
        aURLfiles = new URL[aurls.size()];
      }
      if (aurls != null) {
        int ii = 0;
        Iterator itType = aurls.iterator();
        while (itType.hasNext()) {
          aURLfiles[ii++] = new URL((String)itType.next());
        }
      }

      // Only a missing directory returns the root loader unchanged. An empty jar directory gives a
      // zero-length array, so a new loader with no URLs is still created.
      if (aURLfiles == null) {
          return oRootClazzLoader;
      }
      
      URLClassLoader oJSCLUrlCL = null;
      // The ResourceFactory flag chooses ChildClassLoader. Otherwise the standard URLClassLoader
      // is used, which asks its parent first.
      if (ResourceFactory.getInstance().isChildFirstCL()) {
          oJSCLUrlCL = new ChildClassLoader(aURLfiles, oRootClazzLoader);
      } else {
          oJSCLUrlCL = URLClassLoader.newInstance(aURLfiles, oRootClazzLoader);
      }
      
      return oJSCLUrlCL;
  }
  
  /**
   * Type codes 1, 2 and 3 select the container, agent and JVM listener settings. Any other code,
   * or an unset setting, returns null without loading anything. On success the loaded class name
   * is returned.
   */
  public static String initalizeContainer(ClassLoader oClazzLoader, int itype) 
  throws StartupException {
      ClassLoader oOldClazzLoader = null;
      try {
          String classNamer = null;
          if (itype == 1) {
            classNamer = ResourceFactory.getInstance().getContainerStartupListenerImpl();              
          } else if (itype == 2) {
              classNamer = ResourceFactory.getInstance().getAgentContainerStartupListenerImpl();                              
          } else if (itype == 3) {
              classNamer = ResourceFactory.getInstance().getJVMContainerStartupListenerImpl();                                            
          }

          if (classNamer == null) {
              return null;
          }
        
          Class notNullClb = null;
          try {
            // Initialization is requested, so the class's static initializers run inside
            // oClazzLoader here.
            notNullClb = Class.forName(classNamer, true, oClazzLoader);
          } catch (ClassNotFoundException e) {
              throw new StartupException("Not able find class of type org.nortera.bundle.container.ContainerStartupListener: " + classNamer);
          }
          
          // The interface is resolved through this class's own loader. If oClazzLoader defines its
          // own copy of the interface, the isAssignableFrom check fails.
          Class clazIf = Class.forName("org.nortera.bundle.container.ContainerStartupListener");
          if (!clazIf.isAssignableFrom(notNullClb)) {
              throw new StartupException("ContainerStartupListener not instance of org.nortera.bundle.container.ContainerStartupListener");
          }
        
          // run the listener with the container class loader as context class loader
          try {
              oOldClazzLoader = Thread.currentThread().getContextClassLoader();
              // Swapping the context loader lets code in onStartup that looks up classes by
              // context loader resolve them through the container loader. The finally block puts
              // the previous loader back.
              Thread.currentThread().setContextClassLoader(oClazzLoader);
              ContainerStartupListener oInit = (ContainerStartupListener)notNullClb.newInstance();
              oInit.onStartup();
          } catch (ContainerStartupException ee) {
              throw new StartupException("Problem during ContainerStartupListener execution", ee);
          } finally {
              if (oOldClazzLoader != null) {
                Thread.currentThread().setContextClassLoader(oOldClazzLoader);
              }
          }

          return classNamer;

      } catch (Exception e) {
          // Every exception from the block is wrapped once more, including StartupExceptions
          // thrown above, so the caller sees this message with the first failure as its cause.
          throw new StartupException("Internal problem during ContainerStartupListener execution", e);
      }  
  }  

}
