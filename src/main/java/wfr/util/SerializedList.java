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

    @Override
    public void add(int arg0, E arg1) {
        /**
         * Move todos os arquivos de arg0 at? o final
         */
        File[] arquivos = folder.listFiles();
        java.util.Arrays.sort(arquivos);
        int x = arquivos.length - 1;
        for (int i = x; i >= arg0; i--) {
            File fileDestino = new File(arquivos[x].getParent() + File.separatorChar + formatIndex(Integer.parseInt(arquivos[x].getName()) + 1));
            arquivos[x].renameTo(fileDestino);
            x--;
        }
        addFile(arg1, arg0);
    }

    @Override
    public boolean add(E e) {
        return addFile(e, size());
    }

    @Override
    public boolean addAll(Collection<? extends E> arg0) {
        return false;
    }

    @Override
    public boolean addAll(int arg0, Collection<? extends E> arg1) {
        return false;
    }

    @Override
    public void clear() {
        int size = size() - 1;
        for (int i = size; i >= 0; i--) {
            remove(size);
            size--;
        }
    }

    @Override
    public boolean contains(Object arg0) {
        return indexOf(arg0) != -1;
    }

    @Override
    public boolean containsAll(Collection<?> arg0) {
        return false;
    }

    @Override
    public E get(int arg0) {
        return getFile(arg0);
    }

    @Override
    public int indexOf(Object arg0) {
        int size = size();
        for (int i = 0; i < size; i++) {
            if (getIndexFile(i).getName().equals(((GUIDInterface) arg0).getGUID())) {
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
    public int lastIndexOf(Object arg0) {
        return -1;
    }

    @Override
    public ListIterator<E> listIterator() {
        return null;
    }

    @Override
    public ListIterator<E> listIterator(int arg0) {
        return null;
    }

    private File folder;
    private E lastObject;
    private int lastIndex = -1;

    private boolean removeFile(int index) {
        lastIndex = -1;
        boolean ret = false;
        File aux = getIndexFile(index);
        if (aux != null) {
            aux.delete();
        }
        aux = getIndexFolder(index);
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
        if (files.length > 0) {
            return files[0];
        }
        return null;
    }

    private File getIndexFolder(int index) {
        return new File(folder.getAbsolutePath() + File.separatorChar + formatIndex(index));
    }

    private static String formatIndex(int index) {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(0);
        format.setMinimumIntegerDigits(5);
        return format.format(index);
    }

    public SerializedList(File folder) {
        this.folder = folder;
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public E remove(int arg0) {
        if (arg0 >= 0) {
            if (removeFile(arg0)) {
                lastIndex = -1;
                File[] arquivos = folder.listFiles();
                java.util.Arrays.sort(arquivos);
                //Move os demais para cima       
                if (arg0 < size()) {
                    for (int x = arg0, t = arquivos.length; x < t; x++) {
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
    public boolean remove(Object arg0) {
        return remove(indexOf(arg0)) != null;
    }

    @Override
    public boolean removeAll(Collection<?> arg0) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> arg0) {
        return false;
    }

    @Override
    public E set(int arg0, E arg1) {
        return null;
    }

    @Override
    public int size() {
        if (folder.list() != null) {
            return folder.list().length;
        }
        return 0;
    }

    @Override
    public List<E> subList(int arg0, int arg1) {
        return null;
    }

    @Override
    public Object[] toArray() {
        return null;
    }

    @Override
    public <T> T[] toArray(T[] arg0) {
        return null;
    }
}
