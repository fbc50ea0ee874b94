/*
 * Keeps a list on disk under one folder. Each position is a subfolder named by its index padded to
 * five digits, holding one file named after the element's GUID that contains the element in Java
 * serialization. size counts the subfolders, add and remove shift later positions by renaming
 * folders, and get deserializes on demand. A one-entry cache of the last read index and object is
 * cleared by every write and removal. Elements must implement GUIDInterface and be serializable.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Permite criar listas serializadas para armazenar um atributo SerializedList
 * em uma classe de persit?ncia
 */
public class SerializedList<E> implements List<E>, Serializable {

    private static final long serialVersionUID = 24543054048325854L;

    /**
     * Renames folders from the last one down to index, each to its number plus one, so every
     * rename targets a name already vacated. With 00000 to 00002, adding at 1 moves 00002 to 00003
     * and 00001 to 00002, then writes into 00001. The sort relies on the zero padding to match
     * numeric order.
     */
    @Override
    public void add(int index, E element) {
        /**
         * Move todos os arquivos de index at? o final
         */
        File[] arquivos = folder.listFiles();
        java.util.Arrays.sort(arquivos);
        int x = arquivos.length - 1;
        for (int i = x; i >= index; i--) {
            File fileDestino = new File(arquivos[x].getParent() + File.separatorChar + formatIndex(Integer.parseInt(arquivos[x].getName()) + 1));
            arquivos[x].renameTo(fileDestino);
            x--;
        }
        addFile(element, index);
    }

    @Override
    public boolean add(E e) {
        // Appends by writing into the folder numbered size().
        return addFile(e, size());
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return false;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        return false;
    }

    @Override
    public void clear() {
        // Removes from the last position down, so no remaining folder needs renaming.
        int size = size() - 1;
        for (int i = size; i >= 0; i--) {
            remove(size);
            size--;
        }
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return false;
    }

    @Override
    public E get(int index) {
        return getFile(index);
    }

    @Override
    public int indexOf(Object o) {
        int size = size();
        for (int i = 0; i < size; i++) {
            // Matches by comparing the stored file name with the argument's GUID, so o must
            // implement GUIDInterface.
            if (getIndexFile(i).getName().equals(((GUIDInterface) o).getGUID())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public Iterator<E> iterator() {
        return null;
    }

    @Override
    public int lastIndexOf(Object o) {
        return -1;
    }

    @Override
    public ListIterator<E> listIterator() {
        return null;
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return null;
    }

    private File folder;
    /**
     * Cache of the most recent get; a lastIndex of -1 means nothing is cached.
     */
    private E lastObject;
    private int lastIndex = -1;

    private boolean removeFile(int index) {
        lastIndex = -1;
        boolean ret = false;
        // Deletes the element file first, because File.delete removes only an empty directory.
        File aux = getIndexFile(index);
        if (aux != null) {
            aux.delete();
        }
        aux = getIndexFolder(index);
        // getIndexFolder never returns null, so this branch always runs and the method returns
        // true.
        if (aux != null) {
            aux.delete();
            ret = true;
        }
        return ret;
    }

    private E getFile(int index) {
        if (index == lastIndex) {
            return lastObject;
        }
        // lastIndex is set before reading, so a failed read caches null for this index until the
        // next write.
        lastIndex = index;
        FileInputStream fis = null;
        try {
            File aux = getIndexFile(index);
            if (aux != null) {
                fis = new FileInputStream(aux);
                ObjectInputStream ois = null;
                Object ret = null;
                try {
                    ois = new ObjectInputStream(fis);
                    ret = ois.readObject();
                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                }
                lastObject = (E) ret;
                return (E) ret;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lastObject = null;
        return lastObject;
    }

    private boolean addFile(Object obj, int position) {
        lastIndex = -1;
        try {
            File aux = getIndexFolder(position);
            if (!aux.exists()) {
                aux.mkdirs();
            }
            // The file is named after the GUID, which indexOf later compares against.
            File file = new File(aux.getAbsolutePath() + File.separatorChar + ((GUIDInterface) obj).getGUID());
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
            } finally {
                if (oos != null) {
                    oos.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private File getIndexFile(int index) {
        File folder = getIndexFolder(index);
        File[] files = folder.listFiles();
        // Returns the first entry; each index folder is expected to hold exactly one file.
        if (files.length > 0) {
            return files[0];
        }
        return null;
    }

    private File getIndexFolder(int index) {
        return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
    }

    /**
     * Pads to five digits without grouping separators, e.g. 7 becomes "00007"; lexical order
     * matches numeric order up to 99999.
     */
    private static String formatIndex(int index) {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(0);
        format.setMinimumIntegerDigits(5);
        return format.format(index);
    }

    /**
     * Creates the folder when absent; an existing folder's contents become the list.
     */
    public SerializedList(File folder) {
        this.folder = folder;
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public E remove(int index) {
        // A negative index, such as the -1 from indexOf, leaves the list untouched.
        if (index >= 0) {
            if (removeFile(index)) {
                lastIndex = -1;
                File[] arquivos = folder.listFiles();
                java.util.Arrays.sort(arquivos);
                //Move os demais para cima       
                if (index < size()) {
                    // Renames from index upward, each folder to its number minus one, into the
                    // slot just freed. Removing 1 from 00000 to 00003 moves 00002 to 00001, then
                    // 00003 to 00002.
                    for (int x = index, t = arquivos.length; x < t; x++) {
                        File fileDestino = new File(arquivos[x].getParent() + File.separatorChar + formatIndex(Integer.parseInt(arquivos[x].getName()) - 1));
                        arquivos[x].renameTo(fileDestino);
                    }
                }
            }
        }
        return null; /*
         * @TODO Verificar: Isso ainda n?o funciona
         */

    }

    @Override
    public boolean remove(Object o) {
        return remove(indexOf(o)) != null;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return false;
    }

    @Override
    public E set(int index, E element) {
        return null;
    }

    @Override
    public int size() {
        // Counts every entry in the folder, so stray files change the size; list() returns null
        // when the folder is not a directory.
        if (folder.list() != null) {
            return folder.list().length;
        }
        return 0;
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return null;
    }

    @Override
    public Object[] toArray() {
        return null;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return null;
    }
}
