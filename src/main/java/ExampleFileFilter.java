/*
 * Accepts every directory, and any file whose text after its last dot matches a registered
 * extension in lower case, so "Photo.JPG" passes once "jpg" was added. A name whose only dot is
 * its first character, such as ".jpg", has no extension and is refused.
 */
import java.io.File;
import java.util.Vector;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: shows folders and the files whose extension was added with addExtension,
 * compared without regard to case.
 */
public class ExampleFileFilter extends FileFilter {

    private Vector extensions = new Vector(1,1);
    private String description = "";

    public void addExtension(String extension) {
        extensions.addElement(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && extensions.contains(name.substring(dot+1).toLowerCase());
    }

    public String getDescription() {
        return description;
    }
}
