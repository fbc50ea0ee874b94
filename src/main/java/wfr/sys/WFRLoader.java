/*
 * Keeps a static registry of the WFRE files found in the systems directory and of the WFR
 * instances built from them. Public entry points such as getWFR, addWFRE and systemsList first
 * create the scheduler and the hot-deploy timer, then lazily build the code-to-file map and sorted
 * file list, and only then look up or create a system. Each file is registered under its own code
 * and under a code derived from its file name, with a shared collision counter. A timer task
 * periodically calls hotDeploy, which re-adds changed files, adds new ones and removes vanished
 * ones. Component dependences are read once from an XML file and flattened per component.
 */
package wfr.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.WFRConfig;

/**
 * WFRLoader carrega os arquivos WFRE localizados no diretório de sistemas,
 * além de instanciar e controlar os sistemas carregados em memória.<br>
 * <br>
 * 
 * Todos os métodos e atributos são estáticos e acessados diretamente pela
 * classe. As dependências dos componentes são lidas do arquivo de itens do
 * diretório de configuração e mantidas em componentDependences.
 * 
 * @see WFR
 */

public class WFRLoader {

    /**
     * Objeto utilizado para sincronizar a inicialização do objeto scheduler.
     */
    private static Object schedulerLock = new Object();

    /**
     * Objeto utilizado para sincronizar a inicialização e a alteração da lista de
     * arquivos WFRE.
     */
    private static Object wfreListLock = new Object();

    /**
     * Lista ordenada dos arquivos WFRE encontrados.
     */
    private static List<WFREFile> systemsList = null;

    /**
     * Sistemas carregados em memória, indexados pelo código.
     */
    private static Map<String, WFR> loadedSystems = null;

    /*
     * Contém todos os arquivos WFRE encontrados no diretório de sistemas
     */
    private static Map<String, WFREFile> wfre = null;

    /*
     * Objeto responsável por executar as tarefas periódicas do sistema.
     */
    private static WFRScheduler scheduler = null;

    private static Logger logger = Logger.getLogger(WFRLoader.class);

    /**
     * Shared suffix counter for derived codes that are already taken. It grows across all files
     * and is reset only by reloadAll.
     */
    private static int collisions = 0;

    /**
     * Created at class load. createScheduler schedules the HotWFREDeploy task on it once, together
     * with the scheduler.
     */
    private static Timer hotDeployTimer = new Timer();

    /**
     * Hash of the last directory stamp seen by hotDeploy. It stays 0 until hotDeploy records a
     * stamp whose hash differs from it.
     */
    private static long lastHash = 0;

    /**
     * Each component maps to its flattened dependence list, which ends with the component itself.
     * It is filled during static initialisation and read by getComponentDependences.
     */
    private static final Map<String, List<String>> componentDependences = new HashMap<String, List<String>>();

    /*
     * Código estático executado na primeira vez que a classe é acessada.
     */

    static {
        // loadedSystems must exist before any getWFR call. Exceptions here are only logged, so a
        // failure in createScheduler also skips the I18N processing and the dependence definitions
        // that follow it.
        try {
            loadedSystems = new HashMap<String, WFR>();
            createScheduler();

            WFRRuleJSSystemManager.processI18NJs();

            defineComponentDependences();
        } catch (Exception e) {
            logger.info("",
                        "",
                        a.a("") + e.getMessage());

        }
    }

    /* define as dependências de um componente */
    @SuppressWarnings("unchecked") private static void defineComponentDependences(Element componentElement) throws Exception {
        // The component name comes from an attribute and is trimmed. A repeated name replaces the
        // earlier list with a fresh one.
        String component = componentElement.getAttributeValue(a.a("")).trim();
        componentDependences.put(component, new ArrayList<String>());

        List<Element> list = null;
        // Each child names a dependency whose list is read from the map, so that dependency must
        // be defined by an earlier element. For example, if A maps to [A] and B depends on A, B
        // first receives [A].
        if ((list = (List<Element>) List.class.cast(componentElement.getChildren(a.a("")))) != null) {
            for (Element element : list) {
                String dependency = element.getText();
                List<String> dependencyList = componentDependences.get(dependency);

                List<String> systems = (componentDependences.get(component));

                for (String system : dependencyList) {
                    if (!systems.contains(system)) {
                        systems.add(system);
                    }
                }
            }
        }

        // The component goes last, after its dependences, so B from the example ends as [A, B].
        componentDependences.get(component).add(component);
    }

    /**
     * getWFR, recupera um objeto do tipo WFR com o código indicado.
     * 
     * Se o sistema não estiver carregado, cria automaticamente o carregamento.
     * 
     * @param code code
     * @return WFR
     * @throws Exception Exception
     */
    public static WFR getWFR(String code) throws Exception {
        // The scheduler and the file registry must exist before the lookup, because loadedSystems
        // alone cannot tell whether a code is valid.
        if (scheduler == null)
            createScheduler();

        if (wfre == null)
            createWFREList();

        WFR b = null;
        // A null or empty code fails here, before any map access.
        if ((code == null) || (code.length() == 0)) {
            throw new SystemNotFoundException(ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE);

        } else if ((b = loadedSystems.get(code)) == null) {

            // Creation goes through the synchronized createSystem, which checks the map again so
            // concurrent callers share one instance.
            b = createSystem(code);

        }

        return b;
    }

    private static void createScheduler() throws Exception {
        if (scheduler == null) {
            // Double-checked locking, so that only the first caller creates the scheduler and
            // schedules the timer task.
            synchronized (schedulerLock) {
                if (scheduler == null) {
                    // Default of 600000 ms, used when the configured value is zero or negative.
                    int interval = 600000;
                    int scheduleTime = WFRConfig.config().getInt(a.a(""),
                                                                 a.a(""));
                    if (scheduleTime <= 0)
                        scheduleTime = interval;

                    scheduler = new WFRScheduler(scheduleTime);
                    // Default of 30000 ms for the hot-deploy period, used under the same rule.
                    long deploy = 30000;
                    long delay = WFRConfig.config().getInt(a.a(""), a.a(""));
                    if (delay <= 0)
                        delay = deploy;

                    // The same value serves as both the first delay and the period. For example,
                    // 30000 runs hotDeploy 30 s after start and then every 30 s.
                    hotDeployTimer.scheduleAtFixedRate(new HotWFREDeploy(), delay, delay);
                }
            }
        }
    }

    private static void defineComponentDependences() throws Exception {
        // The XML file is parsed from the configuration directory. Matching root children are
        // processed in document order, which the dependency lookup relies on.
        Element element = Functions.parseXML(WFRConfig.dir() + a.a(""), null, false).getRootElement();

        List<?> list = List.class.cast(element.getChildren(a.a("")));
        Iterator<?> it = list.iterator();

        while (it.hasNext()) {
            element = (Element) it.next();
            defineComponentDependences(element);
        }

    }

    /*
     * Inclui um novo sistema à lista interna de sistemas. O código é construído
     * através do nome de arquivo de WFRE. Em colisões é acrescentado um contador
     * ao código.
     */
    private static void addWFRE(File file, Map<String, WFREFile> wfre, List<WFREFile> systemList, boolean loadSystem) throws Exception {
        // Runs under wfreListLock so the map and the list change together. The map and list passed
        // in may be local ones still under construction in createWFREList.
        synchronized (wfreListLock) {

            logger.info(a.a("") + file.getName() +
                                a.a(""));

            /* Atualiza o array de arquivos wfre */
            if (Functions.extensionIS(file, a.a(""))) {
                WFREFile wfreFile = null;
                wfreFile = new WFREFile(WFRConfig.systemsDir() + File.separatorChar,
                                                file.getName());

                // The first file with a given code is stored under that plain code. A second
                // WFREFile object is stored under the derived code, built as the plain code, a
                // separator and the reduced upper-case file name. Only the first object enters
                // systemList.
                if (!wfre.containsKey(wfreFile.getCode())) {
                    wfre.put(wfreFile.getCode(), wfreFile);
                    systemList.add(wfreFile);

                    WFREFile namedFile = new WFREFile(WFRConfig.systemsDir() + File.separatorChar,
                                                    file.getName());

                    String code = namedFile.getCode() + a.a("") +
                                          Functions.reduceVariable(file.getName().toUpperCase()
                                                                          .replace(a.a(""),
                                                                                   ""),
                                                                   true).toUpperCase();

                    namedFile.setCode(code);
                    wfre.put(code, namedFile);

                    if (loadSystem)
                        getWFR(wfreFile.getCode());

                } else {
                    /*
                     * Com o sistema registrado, usa o nome do arquivo para obter um nome de referência
                     */

                    String aux = wfreFile.getCode() + a.a("") +
                                         Functions.reduceVariable(file.getName().toUpperCase()
                                                                         .replace(a.a(""),
                                                                                  ""),
                                                                  true).toUpperCase();

                    if (wfre.containsKey(aux)) {
                        collisions++;
                        aux = aux + a.a("") + collisions;
                    }

                    wfre.put(aux, wfreFile);
                    systemList.add(wfreFile);

                    // The file's own code is replaced, so its list entry and any later load use
                    // the derived code.
                    wfreFile.setCode(aux);

                    if (loadSystem)
                        getWFR(wfreFile.getCode());
                }

                // The list is re-sorted after every addition, so callers always see it ordered.
                Collections.sort(systemList, WFREFile.getComparator(a.a("")));
            }
        }
    }

    public static void removeWFRE(String code) throws Exception {
        // Acts only when the code is registered. A loaded system is closed before its entries are
        // dropped from the file map, the list and loadedSystems.
        synchronized (wfreListLock) {
            WFREFile wfreFile = null;
            if ((wfreFile = wfre.get(code)) != null) {
                if (loadedSystems != null && loadedSystems.containsKey(code)) {
                    WFRSystem system = getSystem(code);
                    system.close();
                }

                wfre.remove(code);

                systemsList.remove(wfreFile);
                loadedSystems.remove(code);
            }

        }
    }

    private static void configureDebugMode() {
        // A blank setting leaves Logger.debugMode unchanged. Otherwise the value is converted to a
        // boolean.
        String debug = WFRConfig.config().get(a.a(""),
                                              a.a("")).trim().toLowerCase();

        if (debug.length() > 0) {
            Logger.debugMode = Functions.stringToBoolean(debug);
        }
    }

    /**
     * Adds to the shared static map and list and never loads the system; loading happens on the
     * next getWFR.
     */
    public static void addWFRE(File file) throws Exception {
        configureDebugMode();

        if (scheduler == null)
            createScheduler();

        if (wfre == null)
            createWFREList();

        addWFRE(file, wfre, systemsList, false);
    }

    /**
     * The new WFR is put into the map before the old system is closed, so lookups during the close
     * already get the new instance. Failures come back as message text instead of being thrown.
     */
    public synchronized static String reloadSystem(String code) throws Exception {
        try {
            if (loadedSystems != null && loadedSystems.containsKey(code)) {
                WFRSystem oldSystem = getSystem(code);

                WFR newSystem = new WFR(wfre.get(code));
                loadedSystems.put(code, newSystem);

                oldSystem.close();

                return Resources.getThreadResources().getString(ExceptionMessage.INFO_SUCCESSFULL_RESTARTED_SYSTEM,
                                                                oldSystem.getDescription());
            } else {
                // Only a system already loaded can be restarted; other codes get this
                // informational message.
                return Resources.getThreadResources().getString(ExceptionMessage.INFO_SYSTEM_NOT_STARTED);

            }
        } catch (Exception e) {
            logger.error("",
                         code,
                         a.a("") + e.getMessage(),
                         e);
            return Resources.getThreadResources().getString(ExceptionMessage.ERROR_SYSTEM_RESTART_FAILED,
                                                            e.getMessage());
        }
    }

    /**
     * Synchronized, and it re-checks loadedSystems so two callers racing past getWFR never build
     * two instances for the same code.
     */
    private synchronized static WFR createSystem(String code) throws Exception {
        WFR b = null;

        if ((b = loadedSystems.get(code)) == null) {

            configureDebugMode();

            WFREFile wfreFile = null;
            if (wfre.containsKey(code)) {
                wfreFile = wfre.get(code);
            } else {
                // Codes absent from the file map, including derived codes of removed files, raise
                // SystemNotFoundException.
                throw new SystemNotFoundException(ExceptionMessage.ERROR_SYSTEM_NOT_FOUND);
            }

            b = new WFR(wfreFile);
            loadedSystems.put(code, b);
        }
        return b;
    }

    public static List<String> getComponentDependences(List<String> systems) {
        // Merges the lists of the given components, keeping first-seen order and dropping
        // duplicates. With A as [A] and B as [A, B], the input [B, A] yields [A, B]. Every
        // component passed must have a list in componentDependences.
        List<String> itens = new ArrayList<String>();
        Iterator<String> it = systems.iterator();
        while (it.hasNext()) {
            String component = it.next();
            Iterator<String> componentItens = componentDependences.get(component).iterator();

            while (componentItens.hasNext()) {
                String item = componentItens.next();
                if (!itens.contains(item)) {
                    itens.add(item);
                }
            }
        }
        return itens;

    }

    /*
     * Cria a lista de sistemas gerenciada pelo WFRLoader
     */
    private static void createWFREList() throws Exception {
        // Double-checked under wfreListLock. Entries are collected into a local TreeMap, sorted by
        // code, and a local list, then published together, so readers never see a half-filled
        // registry.
        if (wfre == null) {
            synchronized (wfreListLock) {
                if (wfre == null) {
                    int loadOption = WFRConfig.config().getInt(a.a(""),
                                                               a.a(""));
                    Map<String, WFREFile> map = new TreeMap<String, WFREFile>();
                    List<WFREFile> array = new ArrayList<WFREFile>();

                    /* Lê todos os sistemas disponíveis e cria um objeto WFREFile */
                    File dir = new File(WFRConfig.systemsDir() + a.a(""));
                    // listFiles returns null when the directory is missing or unreadable, which
                    // leaves an empty registry.
                    File files[] = dir.listFiles();

                    if (files != null) {
                        for (File file : files) {
                            if (file != null && file.isFile()) {
                                addWFRE(file, map, array, false);
                            }
                        }
                    }

                    /* Adiciona a lista de sistemas para o loader */
                    wfre = map;
                    // Systems load only after publication, because getWFR and createSystem read
                    // the static wfre field. A load option of 1 loads every listed file.
                    systemsList = array;

                    /* Carrega os sistemas depois que a lista está definida */
                    if (loadOption == 1)
                        for (WFREFile wfreFile : array)
                            getWFR(wfreFile.getCode());
                }
            }
        }
    }

    /**
     * Returns null for an unknown code; this fails if called before the registry exists.
     */
    public static WFREFile getWFREFile(String code) {
        return wfre.get(code);
    }

    public static WFRSystem getSystem(String code) {
        // Returns null when the code is not loaded, without triggering a load.
        WFRSystem instance = null;
        if (loadedSystems != null && loadedSystems.containsKey(code)) {
            instance = loadedSystems.get(code).getSystem();
        }
        return instance;
    }

    public static List<String> getComponentDependences(String... systems) {
        return getComponentDependences(Arrays.asList(systems));
    }

    public synchronized static boolean hotDeploy() throws Exception {
        // Nothing is checked until the registry has been built once.
        boolean deployed = false;
        if (systemsList == null)
            return false;

        int i;

        /* Esta parte faz o hotdeploy de um ambiente carregado */
        synchronized (wfreListLock) {

            // Holding wfreListLock keeps the scan from overlapping with list creation or manual
            // additions and removals.
            File dir = new File(WFRConfig.systemsDir() + a.a(""));
            File files[] = dir.listFiles();

            if (files != null) {

                /* Gera o carimbo para todos os arquivos */
                StringBuffer carimbo = new StringBuffer();
                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(a.a(""))) {
                        carimbo.append(file.getName() +
                                               "" +
                                               file.lastModified() +
                                               "" +
                                               file.length());
                    }
                }

                // The stamp joins the name, modification time and length of each matching file. A
                // touch, resize, rename, addition or deletion normally changes the hash; an equal
                // hash skips the whole pass.
                int hash = carimbo.toString().hashCode();

                if (hash != lastHash) {
                    lastHash = hash;

                    /*
                     * Cópia da lista atual; os encontrados são retirados dela
                     */
                    List<WFREFile> link = new ArrayList<WFREFile>(systemsList.size());
                    /* Para remover no final os que não foram encontrados */
                    for (i = 0; i < systemsList.size(); i++) {
                        // The copy starts with every registered file, and matched files are
                        // removed from it, so what remains at the end was deleted from disk.
                        link.add(systemsList.get(i));
                    }

                    for (File file : files) {
                        if (file.isFile() && file.getName().endsWith(a.a(""))) {
                            WFREFile item;
                            boolean exist = false;
                            for (i = 0; i < systemsList.size(); i++) {
                                item = systemsList.get(i);

                                /* Verifica se já existe */
                                if (item.getFile().equals((new WFREFile(file)).getFile())) {
                                    /* os que permanecem na lista serão removidos no final */
                                    exist = true;
                                    link.remove(item);

                                    if (!item.getMD5().equals((new WFREFile(file)).getMD5())) {
                                        deployed = true;
                                        /* É diferente, remover (eliminando recursos) e adicionar novamente */

                                        removeWFRE(item.getCode());
                                        addWFRE(file);
                                    }
                                    // The loop stops once a match is found, because the remove and
                                    // add have just changed systemsList.
                                    break;
                                }
                            }

                            // A file with no registered match is new and is added.
                            if (!exist) {
                                deployed = true;
                                addWFRE(file);
                            }

                        } /* Verifica se é um arquivo */
                    } /* Procura pelo arquivo no sistema */

                    /* Retira da lista os arquivos que foram removidos */
                    for (i = 0; i < link.size(); i++) {
                        // Each leftover file is no longer on disk and is removed by its code.
                        deployed = true;
                        removeWFRE(link.get(i).getCode());
                    }

                }

            } /* Achou arquivos */
        }
        return deployed;
    }

    /**
     * Ensures the registry exists and returns the shared list itself, which later additions and
     * sorting modify.
     */
    public static List<WFREFile> systemsList() throws Exception {
        configureDebugMode();

        if (scheduler == null)
            createScheduler();

        if (wfre == null)
            createWFREList();

        return systemsList;

    }

    public synchronized static String reloadAll() {
        // Every loaded system is closed, then the map, the registry and the collision counter are
        // reset, so the next access rescans the directory. The scheduler and the timer keep
        // running.
        for (WFR system : loadedSystems.values())
            system.getSystem().close();
        loadedSystems.clear();

        wfre = null;
        systemsList = null;

        // remove collisions
        collisions = 0;

        return "";

    }

    /**
     * Any construction failure yields null instead of an exception.
     */
    public static WFREFile createWFREFile(File file) {
        WFREFile wfreFile = null;
        try {
            wfreFile = new WFREFile(file);
        } catch (Exception e) {
        }

        return wfreFile;
    }

    private static class HotWFREDeploy extends TimerTask {

        @Override
        public void run() {
            // Exceptions are caught and printed because an exception escaping a TimerTask cancels
            // its Timer and would stop every later hot-deploy run.
            try {
                WFRLoader.hotDeploy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
