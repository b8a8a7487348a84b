/*
 * Holds a tree of generated elements under one root HashGenElement and answers path queries over
 * it. A path is split on '/' into steps, and each step is either 'type:name' or a bare word used
 * as both type and name. findElements resolves the steps one level at a time from the root: a '*'
 * or empty name widens the match to all children of that type, while an exact name narrows it to a
 * single child. Builder definition IDs and exceptions are gathered in a Set and a Vector that stay
 * null until their first add.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenerationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class BaseGenContainer implements GenContainer {
	
	  /**
	   * Created in the constructor with all four arguments null, so getRoot returns a non-null
	   * element from the start.
	   */
	  HashGenElement root;
      GenerationSource generationSource;
      /**
       * Both collections are created lazily, so getBuilderDefIDs and getExceptions return null
       * until something has been added.
       */
      Set builderDefIDs = null;
      Vector exceptions = null;
      
      public Set getBuilderDefIDs()  { return builderDefIDs; }
      public GenElement getRoot()  { return root; }
      public GenerationSource getGenerationSource()  { return generationSource; }	
      
      public BaseGenContainer(GenerationSource generationSource) {
        this.generationSource = generationSource;
        root = new HashGenElement(null, null, null, null);
      }


      public GenElement findSingleElement(String pathName) {
        GenElement result = null;

        // If there is no nesting, then the element can be looked up directly on the root.
        if (pathName.indexOf('/') == -1 && pathName.indexOf(':') == -1)   result = root.getChildElement(pathName, pathName);
        else {
          // A nested path can match several elements; the result is kept only when there is
          // exactly one match, otherwise null is returned.
          Collection coll = findElements(pathName);
          if (coll != null && coll.size() == 1) {
            result = (GenElement) coll.iterator().next();
          }
        }
        return result;
      }

      public Collection findElements(String pathName) {
        List list = new ArrayList();
        // First split up the path by '/'
        String nodeName;
        int slashPos;
        // For example "a:x//b" yields the steps "a:x" and "b"; empty segments from leading,
        // trailing or doubled slashes are skipped.
        while ( (slashPos = pathName.indexOf('/')) != -1) {
          nodeName = pathName.substring(0, slashPos);
          if (nodeName.length() != 0)  list.add(nodeName);
          pathName = pathName.substring(slashPos + 1);
        }
        if (pathName.length() != 0)  list.add(pathName);
        return findElements(list);
      }

      public Collection findElements(List nodeNames) {
        if (nodeNames.size() == 0)  return Collections.EMPTY_LIST;
        else {
          // Removes the first step from the caller's list, so the list passed in is consumed and
          // must be modifiable.
          String nodeName = (String) nodeNames.remove(0);
          ArrayList startingPoints = new ArrayList();
          startingPoints.add(root);
          return findElements(startingPoints, nodeName, nodeNames);
        }
      }

      private List findElements(List startingPoints, String nodeName, List continuation) {
        Iterator iter;
        Collection children;
        GenElement val;
        GenElement elem;
        String type, name;
        int pos = nodeName.indexOf(':');
        // A step without ':' such as "page" uses the same text for both, giving type page and name
        // page.
        if (pos == -1) { type = nodeName; name = nodeName; }
        else {
          type = nodeName.substring(0, pos);
          name = nodeName.substring(pos + 1);
        }

        List nextPoints = new ArrayList();
        // For example "page:*" or "page:" collects every child of type page under each current
        // starting point.
        if (name == null || name.length() == 0 || name.equals("*")) {
          iter = startingPoints.iterator();
          while (iter.hasNext()) {
            // Find all the children with the matching type/container
            elem = (GenElement) iter.next();
            children = elem.getChildElements(type);
            if (children != null)  nextPoints.addAll(children);
          }
        }
        else if (type == null || type.length() == 0 || type.equals("*")) {
          // A specific name with a wildcard type matches nothing.
        }
        else {
          iter = startingPoints.iterator();
          while (iter.hasNext()) {
            // Find the child with the matching type/container and name
            elem = (GenElement) iter.next();
            val = elem.getChildElement(type, name);
            if (val != null)  nextPoints.add(val);
          }
        }

        // Recurses once per remaining step and consumes the continuation; once nextPoints is
        // empty, every later step also returns an empty list.
        if (continuation.size() != 0) {
          nodeName = (String) continuation.remove(0);
          nextPoints = findElements(nextPoints, nodeName, continuation);
        }
        return nextPoints;
      }

      void addBuilderDefID(String id) {
        if (builderDefIDs == null)  builderDefIDs = new HashSet();
        builderDefIDs.add(id);
      }

      public void addException(Throwable thr) {
        if (exceptions == null)  exceptions = new Vector();
        exceptions.add(thr);
      }

      public Collection getExceptions() { return exceptions; }


}
