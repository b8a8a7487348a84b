package com.valvatia.util.treeview;

import java.io.File;
import java.io.IOException;

/**
 * An implementation of Node that wraps a File. 
 * It keeps the canonical path of the file as the id and the file name
 * as the name. A directory gets one child node per entry it contains.
 */
 
public class FileNode extends BaseNode {

    /**
     * Builds the whole subtree eagerly and recursively when constructed. The id is the canonical
     * path, which is why this constructor can throw IOException.
     */
    public FileNode(File file) throws IOException {
        this.data = file;
        this.name = file.getName();
        this.id = file.getCanonicalPath();

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                files = new File[0];
            }
            // One child per directory entry, in the order listFiles returns them.
            this.children = new Node[files.length];
            for (int j = 0; j < files.length; j++) {
                children[j] = new FileNode(files[j]);
            }
        }
    }

} // END FileNode
