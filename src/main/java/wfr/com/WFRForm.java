/*
 * Builds an in-memory model of a data-entry form from a property set and a component list that
 * subclasses supply. It reads toolbar flags, geometry, SQL and field lists, places components into
 * tabs, and indexes them by field and by name using keys that carry the form code. It then
 * inspects the SQL's result-set metadata to derive grid, search, key and editable fields. The full
 * constructor runs everything through create: createComponentsList, createComponents, then
 * analizeFields or analizeComponents, checkDependences, tab sorting and the JS rule manager. Child
 * grid and detail forms are resolved lazily from the system on first request and kept until the
 * instance is discarded.
 */
package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.rules.WFRRuleJSManager;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.sys.WFRData;
import wfr.util.ArrayListCI;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;

/**
 * Subclasses supply the property set (createFormProperties), the raw component list
 * (createComponentsList) and the log update (updateLog); everything else is derived here from
 * those three.
 */
public abstract class WFRForm implements Serializable, ComponentInterface {
   
    /**
     * Lista de campos chave
     */
    protected List<String> keyFields;
    /**
     * Raw description as read in create; getDescription translates it through the application
     * resources on every call, so the stored value is not the displayed one.
     */
    protected String description;
    protected String color;
    
    /**
     * The colour is resolved from the COR property of the form component on the first call and
     * cached, so a later change to COR is not reflected while color is non-null.
     */
    public String getColor() {
        if (this.color == null) {
            this.color = WFRAppearance.getColor(getProperty(ComponentProperty.COR));            
        }
        return color;
    }
    /**
     * Holds the first character of a property string from create and stays at the char default
     * when that property is null or empty.
     */
    protected char type;
    /**
     * Set to true inside analizeFields when any own component reports isCrypt; analizeComponents
     * does not touch it, so forms without SQL keep the value false.
     */
    protected boolean hasCrypt;
    
    public boolean hasCryptComponent() {
        return hasCrypt;
    }


    protected WFRSystem sys;
    protected Resources resources;
    /**
     * Creates every collection empty, with case-insensitive ordering for the keyed maps, but does
     * not set sys or db and does not run create, so an instance built this way has no components
     * until a subclass fills them.
     */
    public WFRForm() {
        components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
        editables = new ArrayList<WFRComponent>();
        mainCom = new ArrayList<WFRComponent>();
        mainImages = new ArrayList<WFRComponent>();
        invisibles = new ArrayList<WFRComponent>();
        pKeys = new ArrayListCI<String>();
        primaryKeys = new ArrayList<WFRMetaData>();
        gFields = new ArrayListCI<String>();
        sFields = new ArrayListCI<String>();
        updatable = new ArrayListCI<String>();
        gridFields = new ArrayList<WFRMetaData>();
        grids = new ArrayList<WFRForm>();
        searchFields = new ArrayList<WFRMetaData>();
        fieldsToUpdate = new ArrayListCI<String>();
        keyFields = new ArrayListCI<String>();
        details = new HashMap<WFRForm, WFRComponent>();
        recursiveGrids = new ArrayList<WFRForm>();
        recursiveSubForms = new ArrayList<WFRForm>();
        defaults = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        subForms = new ArrayList<WFRForm>();
        parameters = new ArrayListCI<String>();
        sortedTabs = new ArrayList<WFRTab>();
        componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
        componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
        componentsByName = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
        errors = new ArrayList<Object>();
        allFields = new ArrayList<WFRMetaData>();
        allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
        ownComponents = new ArrayList<WFRComponent>();
        screenEditables = new ArrayList<WFRComponent>();
        tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
        logable = false;
        table = "";
        SQL = "";
        reportCode = -1;
        isSystemMainForm = false;
        lastTabCreated = "";
        formProperties = new WebrunProperties();
    }
    
    /**
     * The collections are initialised before create runs because create, addComponent and
     * analizeFields write into them; sys must be non-null since its resources are read
     * immediately.
     */
    public WFRForm(WFRSystem sys, DBConnection db, int code) throws Exception {
        components = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
        editables = new ArrayList<WFRComponent>();
        mainCom = new ArrayList<WFRComponent>();
        mainImages = new ArrayList<WFRComponent>();
        invisibles = new ArrayList<WFRComponent>();
        pKeys = new ArrayListCI<String>();
        primaryKeys = new ArrayList<WFRMetaData>();
        gFields = new ArrayListCI<String>();
        sFields = new ArrayListCI<String>();
        updatable = new ArrayListCI<String>();
        gridFields = new ArrayList<WFRMetaData>();
        grids = new ArrayList<WFRForm>();
        searchFields = new ArrayList<WFRMetaData>();
        fieldsToUpdate = new ArrayListCI<String>();
        keyFields = new ArrayListCI<String>();
        details = new HashMap<WFRForm, WFRComponent>();
        recursiveGrids = new ArrayList<WFRForm>();
        recursiveSubForms = new ArrayList<WFRForm>();
        defaults = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        masks = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        subForms = new ArrayList<WFRForm>();
        parameters = new ArrayListCI<String>();
        sortedTabs = new ArrayList<WFRTab>();
        componentsByField = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
        componentsByField2 = new TreeMap<String, List<WFRComponent>>(String.CASE_INSENSITIVE_ORDER);
        componentsByName = new TreeMap<String, WFRComponent>(String.CASE_INSENSITIVE_ORDER);
        errors = new ArrayList<Object>();
        allFields = new ArrayList<WFRMetaData>();
        allFieldsMap = new TreeMap<String, WFRMetaData>(String.CASE_INSENSITIVE_ORDER);
        ownComponents = new ArrayList<WFRComponent>();
        screenEditables = new ArrayList<WFRComponent>();
        tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
        logable = false;
        table = "";
        SQL = "";
        reportCode = -1;
        isSystemMainForm = false;
        lastTabCreated = "";
        formProperties = new WebrunProperties();
        this.db = db;
        this.sys = sys;
        this.code = code;
        this.resources = sys.getResources();
        // createFormProperties is an overridable call made from the constructor, so a subclass's
        // own instance fields are not yet initialised when it runs; the WebrunProperties created
        // just above is replaced by its result.
        formProperties = this.createFormProperties();
        // create reads code again from the properties, so the code argument stored above is
        // overwritten by whatever the property set holds.
        create(formProperties);
    }
    
    protected WebrunProperties formProperties;
    protected abstract WebrunProperties createFormProperties() throws Exception;

    /**
     * Tabelas utilizadas na cláusula From
     */
    protected String table;
    /**
     * The component of type 'F' chosen in createComponents; getProperty and setProperty delegate
     * to it and fall back to "" or to doing nothing while it is null.
     */
    protected WFRComponent formComponent;

    
    /**
     * Guards processRecursiveForms; it becomes true only after a full pass over the components has
     * finished, so a pass that throws leaves it false.
     */
    private boolean formsProcessed = false;
        
    public boolean isSystemMainForm() {
        return this.isSystemMainForm;
    }
        
    /**
     * Grid components ('G') and detail components ('D') name another form through CODIGO_FORM,
     * loaded with sys.getForm. Each child's own recursive lists are read through its getters,
     * which process the child first, so for form A with grid B whose grid is C, A ends with
     * recursiveGrids [B, C]. Only the recursive lists are deduplicated at the end; grids and
     * subForms keep one entry per component.
     */
    private void processRecursiveForms() throws Exception {
        if (formsProcessed) return;
        
        Iterator<WFRComponent> i = this.components.values().iterator();
        while (i.hasNext()) {
            WFRComponent comp = i.next();
            if (comp.getType() == 'G') {
                WFRForm gridForm = sys.getForm(comp.getProperty(ComponentProperty.CODIGO_FORM), db);
                this.recursiveGrids.add(gridForm);
                this.recursiveGrids.addAll(gridForm.getRecursiveGrids());
                grids.add(gridForm);
            }
            if (comp.getType() == 'D') {                
                WFRForm subForm = sys.getForm(comp.getProperty(ComponentProperty.CODIGO_FORM), db);
                this.recursiveSubForms.add(subForm);
                this.recursiveSubForms.addAll(subForm.getRecursiveSubForms());
                this.recursiveGrids.addAll(subForm.getRecursiveGrids());
                // details maps each detail form back to the component that embeds it, which is
                // what getDetailPanel looks up.
                details.put(subForm, comp);
                this.subForms.add(subForm);
            }            
        }
        recursiveSubForms = Functions.extractDistinctList(recursiveSubForms);
        recursiveGrids = Functions.extractDistinctList(recursiveGrids);
        formsProcessed = true;
    }
        
    /**
     * mainImages holds image components ('I') bound to a main-table column; ownComponents holds
     * every non-'F' component from createComponents plus the ones analizeFields creates for
     * unbound columns.
     */
    protected List<WFRComponent> mainImages, ownComponents;
    public List<WFRComponent> getMainImages() {
        return mainImages;
    }

    /**
     * Returns ownComponents, the same list as getOwnComponents, not the allComponents list that
     * addComponent appends to.
     */
    public List<WFRComponent> getAllComponents() {
        return ownComponents;
    }

    public String getDescription() {
        return Functions.translate(this.description, this, this.getSystem().getApplicationResources());
    }

    public boolean getIMGInclude() {
        return img_include;
    }

    public boolean getIMGCancel() {
        return img_cancel;
    }
    
    /**
     * The key is the name, the string from a.a, and this form's code, matching what
     * addComponentByName stores; a component registered under another form's code needs the
     * two-argument overload.
     */
    public WFRComponent getComponentByName(String name) {
        return componentsByName.get(name + a.a("") + getCode());
    }
            
    public boolean getIMGNext() {
        return img_next;
    }  

    public int getCode() {
        return code;
    }



    /**
     * Returns the same list as getRecursiveGrids, which processRecursiveForms has already
     * deduplicated.
     */
    public List<WFRForm> getRecursiveDistinctGrids() {
        return getRecursiveGrids();
    }
    
    protected boolean isSystemMainForm;
    
    public String getTable() {
        return table;
    }


    public int getWidth() {
        return width;
    }
    
    /**
     * Each field key is built with the code of the component's own form rather than this form, and
     * all hits are concatenated; for fields ["A","B"] in form 10 the lookups are A plus the
     * joining string plus 10 and B plus the joining string plus 10, and a component bound to both
     * appears twice.
     */
    public List<WFRComponent> getComponentsByField(WFRComponent component) {
        String[] fields = component.getFields();
        List resultList = new ArrayList();
        
        for (String field : fields) {
            List comp;            
            if ((comp = this.componentsByField.get(field + a.a("") + component.getForm().getCode())) != null) {
                resultList.addAll(comp);                
            }
        }    
        return resultList;
    }

    /**
     * The key part is supplied by the caller, normally a form code as text; on a miss the shared
     * immutable empty list is returned, and on a hit the live internal list, so callers must not
     * modify either.
     */
    public List<WFRComponent> getComponentsByField(String field, String key) {
        List comp;
        if ((comp = componentsByField.get(field + a.a("") + key)) == null)
            comp = Collections.EMPTY_LIST;
        return comp;
    }

    /**
     * Retorna os componentes editáveis, validáveis
     * @return 
     */
    public List<WFRComponent> getEditableComponents() {
        return editables;
    }

    
    /**
     * Rebuilds sortedTabs in the tab map's case-insensitive key order without the Collections.sort
     * that create applies.
     */
    public void processForm() {
        this.sortedTabs = new ArrayList<WFRTab>(tabs.values());
    }
    
    /**
     * Empty field names are ignored. The form code in the key keeps equal field names from
     * different forms apart; the list is created on first use, equal components are added only
     * once, and the list is trimmed after each call.
     */
    protected void addComponentByField(WFRComponent component, String field)  {
        if (field.length() > 0) {
            field = field + a.a("") + component.getForm().getCode();
            ArrayList list = null;
            if (componentsByField.containsKey(field)) {
                list = (ArrayList) componentsByField.get(field);
            } else {
                list = new ArrayList();
                componentsByField.put(field, list);
            }
            if (!list.contains(component)){
               list.add(component);
            }
            list.trimToSize();
        }        
    }
    
    public void setOnlyRootManager(boolean onlyRootManager) {

        this.onlyRootManager = onlyRootManager;
    }

    public void setOnlyManager(boolean onlyManager) {
        this.onlyManager = onlyManager;
    }

    /**
     * Chave: campo + separador + código do form
     * @return 
     */
    public Map<String, List<WFRComponent>> getComponentsGroupByField2() {
        return componentsByField2;
    }
    
    /**
     * For each own component whose TIPO names a known data type, the JS mask is derived from that
     * type's format mask according to CONTEUDO: an empty value gives a number mask, one specific
     * value a date mask, anything else a string mask. A second block then overrides format masks
     * and JS masks for particular CONTEUDO values on components whose data fields were filled. It
     * runs after the field analysis, so its settings win over the ones made there.
     */
    private void defineComponentMask() throws Exception {
        Iterator<WFRComponent> i = ownComponents.iterator();
        WFRComponent component;
        WFRDataType dt;
        while (i.hasNext()) {
            component = i.next();
            String tipo = component.getProperty(ComponentProperty.TIPO);
            if (((tipo.length() > 0)) && sys.getAllDataTypesByName().containsKey(tipo)) {
                dt = sys.getAllDataTypesByName().get(tipo);
                if (dt != null) {
                    
                    // When the format mask contains both marker strings, the regular-expression
                    // part is moved to the component by deleteExpRegOfMask and the shortened mask
                    // is written back into the data type object obtained from the system.
                    if (dt.getFormatMask().contains(a.a("")) && dt.getFormatMask().contains(a.a("")))
                        dt.setFormatMask(deleteExpRegOfMask(dt.getFormatMask(), component));

                    if (component.getProperty(ComponentProperty.CONTEUDO).equals(""))
                        component.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertNumberMask(dt.getFormatMask())));
                    else if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
                        component.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertDateMask(dt.getFormatMask())));
                    else // Caso contrário, usa a validação padrão de String.
                        component.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertStringMask(dt.getFormatMask())));
                    
                    // A data type with an empty format mask ends with an empty JS mask, whatever
                    // the conversion above produced.
                    if (dt.getFormatMask().equals("") && !component.getProperty(ComponentProperty.MASCARA_JS).equals(""))
                    component.setProperty(ComponentProperty.MASCARA_JS, "");   
                }
                if (tipo.equals(a.a(""))){
                    component.setProperty(ComponentProperty.CPF, "");
                }
                if (tipo.equals(a.a(""))){
                    component.setProperty(ComponentProperty.CNPJ, "");
                }
            }
            // Only components that already carry a data-field array get this pass; the per-field
            // format masks and the component JS mask are set from fixed strings chosen by
            // CONTEUDO.
            if (component.getDataFields() != null) {
                for (WFRField field : component.getDataFields()) {
                    if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
                        field.getDataType().setFormatMask(a.a(""));
                    }
                    if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
                        field.getDataType().setFormatMask(a.a(""));
                    }
                }
                if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
                   component.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertStringMask(a.a(""))));
                if (component.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
                   component.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertStringMask(a.a(""))));
            }
        }
    }
    
    /**
     * Allows a lookup under another form's code, for example when searching a component of a
     * detail form from its parent.
     */
    public WFRComponent getComponentByName(String name, String key) {
        return componentsByName.get(name + a.a("") + key);
    }
    
    public List<WFRComponent> getOwnComponents() {
        return ownComponents;
    }
    /**
     * Indica que o acesso ao form deve ser rebuscado!
     */
    protected boolean redoAccess;
    
    /**
     * Lista de erros (Strings e erros formatados)
     */
    protected List<Object> errors;
    public List<Object> getErrors() {
        return errors;
    }
    
    public boolean getIMGPrevious() {
        return img_previous;
    }

    
/**
 * Chave: campo + separador + código do form
 * @return 
 */    
    public Map<String, List<WFRComponent>> getComponentsGroupByField() {
        return componentsByField;
    }

/**
 * Retorna as subgrids
 * @return 
 */    
    public List<WFRForm> getGrids() {
        return grids;
    }

    public boolean getIMGAlter() {
        return img_alter;
    }
    /**
     * Retorna o WFRComponent de detalhe do form informado
     * @param form
     * @return 
     */
    public WFRComponent getDetailPanel(WFRForm form) {
        return details.get(form);
    }
    
    /**
     * Opens a metadata-only result set for SQL on the connection named by FONTEDEDADOS. It fills
     * allFields, gridFields, searchFields and primaryKeys, settles pKeys, creates components for
     * unbound columns, and sets per-component metadata, data fields, defaults, masks, read-only,
     * required and editable state. Per-field and per-component failures are added to errors and
     * the loop goes on; a failure outside those loops adds one form-level error. The result set is
     * closed in the finally block.
     */
    protected void analizeFields() {
        //1 passo, separar campos em automaticos, obrigatórios e edtitaveis
        //2 passo, separar campos em campos de grade, de select(busca)
        //3 passo, criar metadata, determinar readonly de componentes, determinar chaves
        ResultSet rs = null;
        String sql = SQL;
        editables = new ArrayList<WFRComponent>();
        List<String> fieldsComps = new ArrayListCI<String>();
        screenEditables = new ArrayList<WFRComponent>();
        try {
            String connKey = getProperty(ComponentProperty.FONTEDEDADOS);
            // This local connection shadows the db field for the rest of the method, so
            // getAllFields on the table and createSQLMetaData also use the data-source connection.
            DBConnection db = this.db.getDBConnection(connKey);
            rs = db.getResultSet4Metadata(sql);     
            List<String> campos = (ArrayList) WFRData.getAllFields(rs, false);
            ((ArrayList)campos).trimToSize();
                       
            //Define campos que estão em comps
            for (int i = 0; i < ownComponents.size(); i++) {
                if (ownComponents.get(i).isDBAware()) {
                    String[] fields = ownComponents.get(i).getFields();
                    String nameTab = "";
                    for (String string : fields) {
                        int col = rs.findColumn(string);
                        if (col > 0)
                            nameTab = nameTab + a.a("") + rs.getMetaData().getColumnName(col);
                    }
                    if (nameTab.length() > 0)
                        ownComponents.get(i).setProperty(ComponentProperty.CAMPO, nameTab.substring(1));
                }
            }            
            
            // Every non-binary SQL column gets a WFRMetaData in allFields and allFieldsMap; its
            // description comes from the system field dictionary when found. An exception for a
            // column drops that column without recording an error.
            for (int i = 0; i < campos.size(); i++) {
                try {
                    if (!WFRData.isBinary(rs, campos.get(i))) {
                        int col = (rs.findColumn(campos.get(i)));
                        
                        String desc = campos.get(i);
                        WFRMetaData meta = null;
                        meta = new WFRMetaData(campos.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, connKey);
                        WFRField fDefRW = null;
                        String nameTab ;
                        
                        if ((nameTab = rs.getMetaData().getTableName(col)) != null && nameTab.length() != 0) {
                            String realTab = nameTab;
                            // When a connection key is set, the dictionary lookup name is the key
                            // followed directly by the table name reported by the driver; without
                            // a reported table the metadata's own connection-and-table name is
                            // used.
                            if (connKey.length() > 0)
                                realTab = connKey + "" + realTab;
                            fDefRW = sys.getField(realTab, campos.get(i));
                        }
                        else
                            fDefRW = sys.getField(meta.getConnectionKeyAndTable(), meta.getField());
                        
                        if (fDefRW != null)
                            desc = fDefRW.getDescription();

                        meta.setDescription(desc); 
                        meta.setDataType(sys, rs);
                        allFields.add(meta);
                        allFieldsMap.put(campos.get(i), meta);
                    }
                } catch (Exception e) {
                }
            }
            
            
            // With no grid fields configured, every column of the SQL becomes a grid column.
            if (gFields.size() == 0)
                gFields = WFRData.getAllFields(rs, false);
            
            // Configured grid names are replaced by the result-set spelling before the metadata is
            // built; a failure for one name records the name and message in errors and continues
            // with the next.
            for (int i = 0; i < gFields.size(); i++) {
                try {
                    if (!WFRData.isBinary(rs, gFields.get(i))) {
                        int col = 0;
                        if ((col = (rs.findColumn(gFields.get(i)))) > 0)
                            gFields.set(i, rs.getMetaData().getColumnName(col));
                        String desc = gFields.get(i);
                        WFRMetaData meta = new WFRMetaData(gFields.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, connKey);
                        WFRField fDefRW = null;
                        String nameTab;
                        
                        if ((nameTab = rs.getMetaData().getTableName(col)) != null && nameTab.length() != 0) {
                            String realTab = nameTab;
                            if (connKey.length() > 0)
                                realTab = connKey + "" + realTab;
                            fDefRW = sys.getField(realTab, gFields.get(i));
                        }
                        else
                            fDefRW = sys.getField(meta.getConnectionKeyAndTable(), meta.getField());
                        
                        if (fDefRW != null)
                            desc = fDefRW.getDescription();
                        
                        meta.setDescription(desc);
                        meta.setDataType(sys, rs);
                        gridFields.add(meta);
                    }
                } catch (Exception e) {
                    errors.add(a.a("") + gFields.get(i) + a.a("") + e.getMessage());
                }
            }
            
            // Same procedure as for grid fields, filling searchFields; failures are also logged
            // with the form's code string.
            for (int i = 0; i < sFields.size(); i++) {
                try {
                    if (!WFRData.isBinary(rs, sFields.get(i))) {
                        int col = 0;
                        if ((col = (rs.findColumn(sFields.get(i)))) > 0)
                            sFields.set(i, rs.getMetaData().getColumnName(col));
                        String desc = sFields.get(i);
                        WFRMetaData meta = new WFRMetaData(sFields.get(i), desc,
                                rs.getMetaData().getColumnDisplaySize(col), SQL, rs, connKey);
                        WFRField fDefRW = null;
                        String realTab;
                        
                        if ((realTab = rs.getMetaData().getTableName(col)) != null && realTab.length() != 0) {
                            String tab = realTab;
                            if (connKey.length() > 0)
                                tab = connKey + "" + tab;
                            fDefRW = sys.getField(tab, sFields.get(i));
                        }
                        else
                            fDefRW = sys.getField(meta.getConnectionKeyAndTable(), meta.getField());
                        
                        if (fDefRW != null)
                            desc = fDefRW.getDescription();
                        
                        meta.setDescription(desc);
                        meta.setDataType(sys, rs);
                        searchFields.add(meta);
                    }
                } catch (Exception e) {
                    errors.add(a.a("") + sFields.get(i) + a.a("") + e.getMessage());
                    logger.error("", codeStr, e);
                }
            }
            
            // fieldsComps gathers every field bound by any own component, DB-aware or not, to
            // decide below which SQL columns still need a component.
            for (int i = 0; i < ownComponents.size(); i++) {
                String[] fields = ownComponents.get(i).getFields();
                for (String string : fields) {
                    fieldsComps.add(string);
                }
            }
            
            // chaves collects the SQL columns that also exist in the main table, and list collects
            // all SQL columns; for a join of tables a and b on main table a, selecting a.x and b.y
            // gives chaves [x] and list [x, y].
            List<String> chaves = new ArrayListCI<String>();
            List<String> list = new ArrayListCI<String>();
            List<String> fields = WFRData.getAllFields(table, db, false);
            campos = (ArrayList) WFRData.getAllFields(rs, false);
            ((ArrayList)campos).trimToSize();
            for (int i = 0; i < campos.size(); i++) {
                String nomeCampo = campos.get(i);
                
                if (fields.indexOf(nomeCampo) != -1)
                    chaves.add(nomeCampo);
                
                list.add(nomeCampo);
            }
            
            // With no configured keys, every main-table column of the SQL is used as a key; this
            // also replaces the immutable empty list create may have stored before any set or
            // remove below.
            if (pKeys.size() == 0)
                pKeys = chaves;
            
            boolean hasError = false;
            // Configured keys are normalised to the result-set spelling; a key that cannot be
            // found is logged and removed, and i-- makes the next element, now at the same index,
            // get checked: for [id, bad, code] the loop removes bad and then inspects code.
            for (int i = 0; i < pKeys.size(); i++) {
                try {
                    int col = 0;
                    if ((col = (rs.findColumn(pKeys.get(i)))) > 0)
                        pKeys.set(i, rs.getMetaData().getColumnName(col));
                } catch (Exception e) {
                    logger.error("", a.a("") + this.description + a.a("") + this.code + a.a("") + pKeys.get(i) + a.a(""), e);
                    
                    pKeys.remove(i--);
                }
            }
            
            // If every configured key was removed, the main-table columns take their place.
            if (hasError || pKeys.size() == 0)
                pKeys = chaves;
            
            // primaryKeys is built here from the current pKeys, before the presence check below,
            // and is not rebuilt if that check replaces pKeys.
            for (int i = 0; i < pKeys.size(); i++) {
                try {
                    if (!WFRData.isBinary(rs, pKeys.get(i)))  {
                        int col = (rs.findColumn(pKeys.get(i)));
                        String desc = pKeys.get(i);
                        WFRMetaData meta = new WFRMetaData(pKeys.get(i), desc, rs.getMetaData().getColumnDisplaySize(col), SQL, rs, connKey);
                        WFRField fDefRW = null;
                        String nameTab;
                        
                        if ((nameTab = rs.getMetaData().getTableName(col)) != null && nameTab.length() != 0)  {
                            String realTab = nameTab;
                            if (connKey.length() > 0)
                                realTab = connKey + "" + realTab;
                            fDefRW = sys.getField(realTab, pKeys.get(i));
                        }
                        else
                            fDefRW = sys.getField(meta.getConnectionKeyAndTable(), meta.getField());
                        
                        if (fDefRW != null)
                            desc = fDefRW.getDescription();
                        
                        meta.setDescription(desc); 
                        meta.setDataType(sys, rs);
                        primaryKeys.add(meta);
                    }
                } catch (Exception e) {
                    errors.add(a.a("") + pKeys.get(i) + a.a("") + e.getMessage());
                    logger.error("", this.getSystem().getCode(), e);
                }
            }
            
            boolean has = true;
            
            // Stops at the first key that is not a column of the result set; in that case pKeys
            // falls back to the main-table columns.
            for (int i = 0; i < pKeys.size(); i++) {
                try {
                    has = rs.findColumn(pKeys.get(i)) > 0;
                } catch (Exception e) {
                    has = false;
                }

                if (!has)
                    break;
            }
            
            if (!has)
                pKeys = chaves;            
            
            // Each SQL column bound by no component and not binary gets a new WFRComponent, placed
            // in the first tab by case-insensitive key order, or in lastTabCreated when there are
            // no tabs; it is added to ownComponents so the loops below process it.
            for (int i = 0; i < list.size(); i++) {                 
                String nomeCampo = list.get(i);
                
               if ((!fieldsComps.contains(list.get(i))) & (!WFRData.isBinary(rs, nomeCampo))) {
                    WFRComponent comp = new WFRComponent(nomeCampo, this);
                    String aba = this.lastTabCreated;
                    if (tabs.keySet().toArray().length > 0)
                        aba = (String) tabs.keySet().toArray()[0];
                    addComponent(comp, aba);
                    ownComponents.add(comp);
                }
            }
            
            
            
            //Define campos que estão em comps
            for (int i = 0; i < ownComponents.size(); i++) {
                if (ownComponents.get(i).isDBAware()) {
                    String[] fields_ = ownComponents.get(i).getFields();
                    String nameTab = "";
                    for (String string : fields_) {
                        int col = rs.findColumn(string);
                        if (col > 0)
                            nameTab = nameTab + a.a("") + rs.getMetaData().getColumnName(col);
                    }
                    if (nameTab.length() > 0)
                        ownComponents.get(i).setProperty(ComponentProperty.CAMPO, nameTab.substring(1));
                }
            }
            
            // Per-component analysis; an exception here is recorded as a formatted error for that
            // component, and the loop moves on to the next.
            for (int i = 0; i < ownComponents.size(); i++) {
                WFRComponent comp = ownComponents.get(i);
                try {
                    if (comp.isCrypt())
                        hasCrypt = true;
                    
                    if (comp.isDBAware()) {
                        String[] fields_ = ownComponents.get(i).getFields();
                        int col;
                        // The metadata, table and data-field arrays are sized to the component's
                        // field count and filled index by index, so index j refers to the same
                        // field in all three arrays.
                        comp.setMetaDatas(new WFRMetaData[comp.getFields().length]);
                        comp.setTables(new String[comp.getFields().length]);
                        comp.setDataFields(new WFRField[comp.getFields().length]);
                        
                        for (int j = 0; j < fields_.length; j++) {
                            comp.getMetaDatas()[j] = new WFRMetaData(fields_[j], fields_[j],
                                    rs.getMetaData().getColumnDisplaySize(rs.findColumn(fields_[j])), SQL, rs, connKey);
                            comp.getMetaDatas()[j].setDataType(sys, rs);
                            // The table is taken from the result set for the column, then from the
                            // metadata, then from the form's main table, so the dictionary lookup
                            // below has a non-empty table name where any of these supplies one.
                            comp.getTables()[j] = WFRData.getTable(rs, fields_[j]);
                            
                            if ((comp.getTables()[j] == null) || (comp.getTables()[j].length() == 0)) {
                                comp.getTables()[j] = comp.getMetaDatas()[j].getTable();
                                if ((comp.getTables()[j] == null) || (comp.getTables()[j].length() == 0))
                                    comp.getTables()[j] = table;
                            }
                            
                            // A dictionary field is replaced by its cloneObj result; without one,
                            // a new field is built from the component's DESCRICAO, the resolved
                            // table and the column's JDBC type.
                            comp.getDataFields()[j] = this.sys.getField(comp.getTables()[j], fields_[j]);
                            
                            if (comp.getDataFields()[j] == null) {
                                WFRDataType wdt = new WFRDataType(WFRData.getIntDataType(rs, fields_[j]), this.sys);
                                comp.getDataFields()[j] =
                                        new WFRField(this.sys, comp.getProperty(ComponentProperty.DESCRICAO),
                                        comp.getTables()[j], fields_[j], "", wdt);
                            }
                            else
                                comp.getDataFields()[j] = comp.getDataFields()[j].cloneObj();
                            
                            // Dictionary fields without a data type receive one built from the
                            // column's JDBC type before setSQLType dereferences it.
                            if (comp.getDataFields()[j].getDataType() == null) {
                                WFRDataType wdt = new WFRDataType(WFRData.getIntDataType(rs, fields_[j]), this.sys);
                                comp.getDataFields()[j].setDataType(wdt);
                            }
                            col = (rs.findColumn(fields_[j]));
                            comp.getDataFields()[j].getDataType().setSQLType(col, rs, sys);
                            
                            //Setar o valor default do form
                            String def ;
                            // Form defaults are looked up by field name, and an empty default
                            // leaves the field's own default untouched.
                            if ((def = this.defaults.get(fields_[j])) != null) {
                                if (def.length() > 0) {
                                    comp.getDataFields()[j].setDefaultValue(def);
                                }
                            }
                            
                            // Setar mascara...
                            String mask ;
                            // A mask entry may name a system data type, whose format mask is then
                            // copied, or be a literal mask used as written.
                            if (this.masks.containsKey(fields_[j]) && ((mask = this.masks.get(fields_[j])) != null)) {
                                WFRDataType dt;
                                if ((dt = sys.getAllDataTypesByName().get(mask)) != null) {
                                    comp.getDataFields()[j].getDataType().setFormatMask(dt.getFormatMask());
                                }
                                else {
                                    comp.getDataFields()[j].getDataType().setFormatMask(mask);
                                }
                            }
                            
                            // A TIPO that names a known data type overrides both the type and the
                            // mask set from the masks map, since it runs afterwards.
                            String tipo = comp.getProperty(ComponentProperty.TIPO);
                            if (((tipo.length() > 0)) && sys.getAllDataTypesByName().containsKey(tipo)) {
                                WFRDataType dt;
                                if ((dt = sys.getAllDataTypesByName().get(tipo)) != null) {
                                    comp.getDataFields()[j].getDataType().setType(tipo);
                                    comp.getDataFields()[j].getDataType().setFormatMask(dt.getFormatMask());
                                }
                            }
                            
                            if (comp.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
                               comp.getDataFields()[j].getDataType().setFormatMask(a.a(""));
                            }
                            if (comp.getProperty(ComponentProperty.CONTEUDO).equals(a.a(""))){
                               comp.getDataFields()[j].getDataType().setFormatMask(a.a(""));
                            }
                        }
                        if (comp.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
                            comp.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertStringMask(a.a(""))));
                        if (comp.getProperty(ComponentProperty.CONTEUDO).equals(a.a("")))
                            comp.setProperty(ComponentProperty.MASCARA_JS, (WFRDataType.convertStringMask(a.a(""))));
                        
                        // All metadata of the component take the first data field's description,
                        // or the component's field when that is blank; a 'Z' component with an
                        // empty DESCRICAO also takes it.
                        String des = comp.getDataFields()[0].getDescription();
                        
                        if (des.trim().length() == 0)
                            des = comp.getField();
                        
                        for (int j = 0; j < comp.getDataFields().length; j++) {
                            comp.getMetaDatas()[j].setDescription(des);
                            
                            comp.getMetaDatas()[j].setGridField(comp.getName());
                        }
                        if (comp.getType() == 'Z' && comp.getProperty(ComponentProperty.DESCRICAO).trim().length() == 0)
                            comp.setProperty(ComponentProperty.DESCRICAO, des);
                        
                        // A component is read-only when any of its fields is not a main-table
                        // column; fields [x, y] with main-table columns [x] give a read-only
                        // component.
                        boolean readOnly = false;
                        
                        for (String str : fields_) {
                            readOnly = readOnly || !chaves.contains(str);
                        }
                        
                        // A component with at least one main-table field is added once to mainCom,
                        // image components also to mainImages, and everything except 'Z' and 'I'
                        // also to screenEditables.
                        for (String str : fields_) {
                            if (chaves.contains(str)) {
                                mainCom.add(comp);
                                if (comp.getType() == 'I')
                                    mainImages.add(comp);
                                
                                if (comp.getType() != 'Z' && comp.getType() != 'I')
                                    screenEditables.add(comp);
                                break;
                            }
                        }
                        comp.setReadOnly(readOnly);
                        
                        // An auto-increment column makes the component read-only even when all its
                        // fields are in the main table.
                        for (String str : fields_) {
                            if (!comp.isReadOnly() && rs.getMetaData().isAutoIncrement(rs.findColumn(str)))
                                comp.setReadOnly(true);
                        }
                        
                        // Editable means not read-only, not an image, and at least one field
                        // listed in updatable. When the advanced system property is empty,
                        // required follows the column's NOT NULL metadata; otherwise every
                        // editable component is required.
                        for (String str : fields_) {
                            if (!comp.isReadOnly() && (comp.getType() != 'I') && updatable.contains(str)) {
                                if (sys.getAdvancedProperty(a.a(""), (sys.isLegacy() ? "" : a.a(""))).equals(""))
                                    comp.setRequired(WFRData.isNoNull(rs, str));
                                else 
                                    comp.setRequired(true);
                                editables.add(comp);
                                break;
                            }
                        }
                    }
                    // SQL metadata is created for every own component, DB-aware or not, on the
                    // data-source connection.
                    comp.createSQLMetaData(db);
                } catch (Exception e) {
                    errors.add(Functions.formatHTMLError(e, comp, this));
                    logger.error("", codeStr, e);
                }
            }
            // Mask handling runs last so its JS masks reflect the format masks set above.
            defineComponentMask();
        } catch (Exception e) {
            errors.add(Functions.formatHTMLError(e, this));
            logger.error("", codeStr, e);
        } finally {
            DBConnection.close(rs);
        }
    }
    
    /**
     * Adiciona o componente na aba informada (ou na última aba criada)
     * @param component
     * @param aba 
     */
    public void addComponent(WFRComponent component, String aba) {
        // Besides placing the component in its tab, this registers it in both field indexes, in
        // the name index and, for each of its parameters, in componentsByField only; components is
        // keyed by the code as text, so a second component with the same code replaces the first,
        // while allComponents keeps both.
        if (aba.length() == 0)
            aba = lastTabCreated;
        lastTabCreated = aba;
        
        WFRTab tab = null;
        if (tabs.containsKey(aba))
            tab = tabs.get(aba);
        else {
            tab = new WFRTab(aba, this.resources);
            tabs.put(aba, tab);
        }
        tab.addComponent(component);
        
        component.setTab(tab.getOrder());
        
        String[] fields = component.getFields();
        for (String field : fields) {
            this.addComponentByField(component, field);
            this.addComponentByField2(component, field);
        }
        this.addComponentByName(component, component.getName());
        
        List lst = component.getParameters();
        for (int i = 0; i < lst.size(); i++) {
            this.addComponentByField(component, (String)lst.get(i));
        }
        components.put(String.valueOf(component.getCode()), component);
        allComponents.add(component);
    }
    
    public Map<String, WFRComponent> getComponents() {
        return components;
    }
    /**
     * Busca componentes pelo campo (chave: campo + separador + código do form)
     * @param name
     * @return 
     */
    public List<WFRComponent> getComponentsByField2(String name) {
        // Keyed with this form's code, so only components registered for this form are found.
        List comp;
        if ((comp = componentsByField2.get(name + a.a("") + getCode())) == null)
            comp = Collections.EMPTY_LIST;
        return comp;
    }

    protected boolean onlyManager;

    /**
     * Collects screen-editable components of the form and, depth-first, of its subforms, one entry
     * per new field-and-form key, so a component with two new fields is added twice. hasSubForms
     * reads subForms directly and does not trigger processRecursiveForms, so subforms are visited
     * only after that processing has run on the form.
     */
    private void fillComponents(List<WFRComponent> result, List<String> nomes, WFRForm form) {
        
        List<WFRComponent> screenEditables;
        if ((screenEditables = form.getScreenEditableComponents()) != null && !screenEditables.isEmpty()) {
            for (WFRComponent component : screenEditables) {
                String[] fields = component.getFields();
                String nome;
                for (String string : fields) {
                    nome = string + a.a("") + component.getForm().getCode();
                    if (!nomes.contains(nome)) {
                        nomes.add(nome);
                        result.add(component);
                    }
                }
            }
        }
       
        if (form.hasSubForms()){
            for(WFRForm subForm : form.getSubForms()){
              fillComponents(result, nomes, subForm);
            }
        }
        
    }
    
    public boolean onlyManager() {
        return onlyManager;
    }

    /**
     * nomes is case-insensitive, so the same field spelled differently in one form is counted
     * once.
     */
    public List<WFRComponent> getScreenEditableAllFormsComponents() {
        List<WFRComponent> result = new ArrayList<WFRComponent>();
        List<String> nomes = new ArrayListCI<String>();
        fillComponents(result, nomes, this);
        return result;
    }

    /**
     * Retorna lista de todos os campos do sql do form
     * @return 
     */
    public List<WFRMetaData> getAllFields() {
        return allFields;
    }

    public boolean getIMGExit() {
        return img_exit;
    }

    /**
     * Without a form component the call does nothing.
     */
    public void setProperty(ComponentProperty type, String value){
        if (formComponent != null)
            formComponent.setProperty(type, value);
    }

    public Map<String, List<WFRAction>> getAllActions() {
        return this.actions;
    }
    
    protected void addComponentByField2(WFRComponent component, String field) {
        if (field.length() > 0) {
            field = field + a.a("") + component.getForm().getCode();
            ArrayList list = null;
            if (componentsByField2.containsKey(field)) {
                list = (ArrayList) componentsByField2.get(field);
            } else {
                list = new ArrayList();
                componentsByField2.put(field, list);
            }
            if (!list.contains(component)){
               list.add(component);
            }
            list.trimToSize();
        }
    }
    
    /**
     * Returns the configured height less 35; a stored height of 400 gives 365.
     */
    public int getHeight() {
        return height - 35;
    }
    public List<String> getFieldsToUpdate() {
        return fieldsToUpdate;
    }

    public int getReportCode() {
        return reportCode;
    }
    //Define para cada componente se ele depende de outros componentes
    public void checkDependences() {
        // A component (other than a detail panel) depends on others when one of its DB fields is
        // also registered for another component of this form, or when any other non-detail
        // component canChange one of its fields or parameters. Every pair of components is
        // compared, so the cost grows with the square of the component count.
        Object[] tempList = components.values().toArray();

        for (int i = 0; i < tempList.length; i++) {
            boolean depende = false;
            WFRComponent comp = (WFRComponent) tempList[i];
            
            if (comp.getType() == 'D')
                continue;
            
            String[] fields = comp.getFields();

            //Verifica se todos os campos do panel são exclusivos...
            if (comp.isDBAware()) {
                for (String field : fields) {
                    if (getComponentsByField(field).size() > 1) {
                        depende = true;
                        break;
                    }
                }
            }
            
            if (!depende) {
                ArrayList<String> campos = new ArrayListCI<String>();
                if (comp.isDBAware()) {
                    for (String field : fields) {
                        campos.add(field);
                    }
                }

                campos.addAll(comp.getParameters());
                campos.trimToSize();

                for (int j = 0; j < campos.size(); j++) {
                    for (int z = 0; z < tempList.length; z++) {
                        if (tempList[z] != comp && ((WFRComponent) tempList[z]).getType() != 'D') {
                            if (((WFRComponent) tempList[z]).canChange(campos.get(j))) {
                                depende = true;
                                break;
                            }
                        }
                    }
                    if (depende)
                        break;
                }
            }
            comp.setDependence(depende);
        }
    }    
    
    public boolean getIMGPrint() {
        return img_print;
    }

    public boolean getIMGSave() {
        return img_save;
    }

    public List<WFRTab> getSortedtabs() {
        return sortedTabs;
    }
    
    /**
     * External when the system's list of external forms holds either this form's guid or its code
     * string.
     */
    public boolean isExternal(){
        return sys.getExternalForms().contains(getGuid()) || sys.getExternalForms().contains(getCodeStr());
    }
    /**
     * Lista de campos chave
     * @return 
     */
    public List<String> getKeyFields() {
        return keyFields;
    }
        
    /**
     * Define se o form é logável e atualiza o log
     * @param type Se o form é logável
     * @param recursive Se verdadeiro aplica também às grades recursivas
     * @throws Exception
     */
    public final void setLogable(boolean type, boolean recursive, DBConnection db) throws Exception  {
        logable = type;
        updateLog(type, db);
        if (recursive){
            List<WFRForm> list = Functions.extractDistinctList(this.getRecursiveGrids());
            for (WFRForm wfrForm : list) {
                wfrForm.setLogable(type, recursive, db);
            }
        }
    }
    
    public List<WFRForm> getSubForms() {
       return subForms;
    }

    public boolean getIMGUtil() {
       return img_util;
    }

    public boolean getLogable() {
        return logable;
    }

    public boolean redoAccess() {
        return redoAccess;
    }

    public Map<String, String> getDefaultValues() {
        return defaults;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * A null component is ignored; otherwise the component is hidden by setting its visible field
     * directly.
     */
    public void addInvisibleComponent(WFRComponent component) {
        if (component != null) {
            invisibles.add(component);
            component.visible = false;
        }
    }

    public boolean getIMGHelp() {
        return img_help;
    }
        
// Opcoes da barra de Tarefas
    protected boolean img_include, img_cancel, img_next, img_alter,
    img_exit, img_save, img_print, img_delete, img_update,
    img_util, img_help, img_previous,
    img_last, img_first;

    /**
     * Position and size come from the property set in create; getHeight reports height less 35.
     */
    protected int posX = 0, posY = 0, width = 0, height = 0;

    /**
     * The constructors create case-insensitive maps, but create replaces defaults and masks with
     * whatever Functions.stringToMap returns.
     */
    protected Map<String, String> defaults, masks;
    protected Map<String, List<WFRAction>> actions = new TreeMap<String, List<WFRAction>>(String.CASE_INSENSITIVE_ORDER);

    protected List<String> updatable;
    protected List<String> parameters;

    protected String SQL;
    
    protected int code;
    protected String codeStr;

    /**
     * Replaced in create by lists parsed from properties; pKeys may then be an immutable empty
     * list until analizeFields substitutes the main-table columns.
     */
    protected List<String> gFields, sFields, pKeys;

    protected List<WFRMetaData> gridFields, allFields;

    protected Map<String, WFRMetaData> allFieldsMap;
    protected List<WFRForm> grids, subForms, recursiveSubForms;
    
    public static final String DEFAULT_TAB_NAME = "";
    
    protected List<WFRTab> sortedTabs;
    protected Map<String, WFRTab> tabs;

   
    protected ArrayList<WFRComponent> editables;
    protected List<WFRComponent> screenEditables;

    protected List<String> fieldsToUpdate;
    protected int reportCode;
    protected List<WFRComponent> mainCom;
    protected boolean onlyRootManager;    
    protected Map<WFRForm, WFRComponent> details;
    
    protected Map<String, List<WFRComponent>> componentsByField;
    protected Map<String, List<WFRComponent>> componentsByField2;
    protected Map<String, WFRComponent> componentsByName;
    /*
     * Componentes que nao estao visiveis
     */
    protected List<WFRComponent> invisibles;
        
    protected WFRRuleJSManager ruleJSManager;
    public WFRRuleJSManager getRuleJSManager() {
        return ruleJSManager;
    }
    /**
     * Se a tabela possui campo logavel
     */
    protected boolean logable;

    protected Map<String, WFRComponent> components;
    protected List<WFRComponent> allComponents = new ArrayList<WFRComponent>();
    protected DBConnection db;
    private static final long serialVersionUID = 3790900546304204151L;

    private static Logger logger = Logger.getLogger(WFRForm.class);
    /**
     * Every form-level property is read from the form component, and "" is returned before
     * createComponents has set it.
     */
    public String getProperty(ComponentProperty type){
        if (this.formComponent != null)
            return formComponent.getProperty(type);
        else
            return "";
    }
    
    public List<WFRComponent> getMainComponents() {
        return mainCom;
    }

    /**
     * The first component registered under a name-and-code key keeps it; later ones with the same
     * name are not indexed.
     */
    protected void addComponentByName(WFRComponent component, String name) {
        if (name.length() > 0){
            name = name + a.a("") + component.getForm().getCode();
            if (!componentsByName.containsKey(name))
                componentsByName.put(name, component);
        }
    }
            
    public List<WFRMetaData> getGridFields() {
        return gridFields;
    }

    public void setDescription(String descricao) {
        this.description = descricao;
    }

    public String getSQL() {
        return SQL;
    }

    public boolean getIMGDelete() {
        return img_delete;
    }

    public WFRForm getForm() {
        return this;
    }
    
    public int getX() {
        return posX;
    }

    public List<WFRAction> getActions(String trigger) {
        return actions.get(trigger);
    }
    protected List<WFRMetaData> searchFields;
    
    public List<WFRMetaData> getSearchFields() {
        return searchFields;
    }
    
    /**
     * Triggers the lazy resolution of child forms; an exception is printed and whatever was
     * collected up to that point is returned.
     */
    public List<WFRForm> getRecursiveSubForms() {
        try {
            processRecursiveForms();                
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recursiveSubForms;
    }
    
    protected String guid;
    public boolean onlyRootManager() {
        return onlyRootManager;
    }

    /**
     * Looks up the metadata built for the SQL columns in analizeFields, so forms without SQL
     * return null here.
     */
    public WFRMetaData getFieldMetaData(String campo) {
        return allFieldsMap.get(campo);
    }

    public WFRSystem getSystem() {
        return sys;
    }

    /***
      * Busca os componentes que apresentam o campo passado como parâmetro.
      */
    public List<WFRComponent> getComponentsByField(String field) {
        List comp;
        if ((comp = componentsByField.get(field + a.a("") + getCode())) == null)
            comp = Collections.EMPTY_LIST;
        return comp;
    }
    
    protected List<WFRForm> recursiveGrids;
    
    /**
     * Same lazy resolution as getRecursiveSubForms; the list holds the grids of this form and,
     * through detail forms and grids, of all nested forms.
     */
    public List<WFRForm> getRecursiveGrids() {
        try {
            processRecursiveForms();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recursiveGrids;
    }
    
    protected List<WFRMetaData> primaryKeys;
    public List<WFRMetaData> getPrimaryKeys() {
        return primaryKeys;
    }
    
    public List<WFRComponent> getScreenEditableComponents() {
        return screenEditables;
    }
    
    /**
     * When the mask contains the marker and ends with the given suffix, it is split into pieces:
     * the first piece is kept unless empty or starting with the marker, a second piece may be
     * appended, and any piece starting with the marker is stored as the component's
     * REGULAR_EXPRESSION, the last one winning. Otherwise the mask is returned unchanged.
     */
    public String deleteExpRegOfMask(String formatMask, WFRComponent comp) {
        String mask = formatMask;
        if (formatMask.contains(a.a("")) && mask.endsWith(a.a(""))) {
            String[] pieces;
            pieces = mask.split(a.a(""));
            mask = "";
            for (int i = 0; i < pieces.length; i++) {
                if (i == 0){
                    if (!pieces[i].equals("") && !pieces[i].startsWith(a.a("")))
                        mask = pieces[i];
                }
                if (i == 1 && mask != "" && (pieces[i].equals("") || pieces[i].equals("")))
                    mask = mask + a.a("") + pieces[i];

                if (pieces[i].startsWith(a.a(""))){
                    comp.setProperty(ComponentProperty.REGULAR_EXPRESSION, pieces[i]);
                }
            }
        }
        return mask;
    }    
    /**
     * Path for forms without SQL: masks are set, and SQL metadata is created per component on the
     * data-source connection; per-component failures are only logged, not added to errors.
     */
    protected void analizeComponents(){
        try {
            defineComponentMask();
            DBConnection connDefault = db.getDBConnection(getProperty(ComponentProperty.FONTEDEDADOS));
            
            for (int i = 0; i < ownComponents.size(); i++) {
                WFRComponent comp = ownComponents.get(i);
                try {
                    comp.createSQLMetaData(connDefault);
                } catch (Exception e) {
                    logger.error("", codeStr, e);
                }
            }
        } catch (Exception e) {
            errors.add(Functions.formatHTMLError(e, this));
            logger.error("", codeStr, e);
        }
    }
    public boolean getIMGFirst() {
      return img_first;
    }
    
    /**
     * Tabs are reset, then components with a tab name are placed in list order, and tabless ones
     * afterwards in lastTabCreated. For [c1 in "Dados", c2 without a tab, c3 in "Extra"], c2 ends
     * in "Extra". Components of type 'F' become formComponent and contribute their actions and
     * properties; a later 'F' replaces the component but merges into the same maps.
     */
    protected void createComponents(List<WFRComponent> comps) throws Exception {
        this.tabs = new TreeMap<String, WFRTab>(String.CASE_INSENSITIVE_ORDER);
        List<WFRComponent> listOfTabless = new ArrayList<WFRComponent>();
        for (Iterator<WFRComponent> i = comps.iterator(); i.hasNext();) {
            WFRComponent comp = i.next();
            if (comp.getProperty(ComponentProperty.ABA).length() == 0) {
                listOfTabless.add(comp);
                continue;
            }
            if (comp.getType() != 'F') {
                this.ownComponents.add(comp);
                addComponent(comp, comp.getProperty(ComponentProperty.ABA));
            } else {
                formComponent = comp;
                actions.putAll(comp.getAllActions());
                formProperties.putAll(comp.getComponentProperties());
            }
        }
        
        // Every component, including the form component, gets this form as parent before the
        // tabless pass runs.
        for (WFRComponent component : comps) {
            component.defineParentForm(this);
        }
 
        if (listOfTabless.size() > 0) {
            for (Iterator<WFRComponent> i = listOfTabless.iterator(); i.hasNext();) {
                WFRComponent comp = i.next();
                if (comp.getType() != 'F') {
                    this.ownComponents.add(comp);
                    addComponent(comp, this.lastTabCreated);
                } else {
                    formComponent = comp;
                    actions.putAll(comp.getAllActions());
                    formProperties.putAll(comp.getComponentProperties());
                }
            }
        }
    }
    
    public boolean getIMGUpdate() {
        return img_update;
    }
    
    protected abstract List<WFRComponent> createComponentsList() throws Exception;

    private boolean hasSubForms() {
        return (getSubForms() != null) && (!getSubForms().isEmpty());
    }
    
    public final void setLogable(boolean type, DBConnection db) throws Exception  {
        setLogable(type, false, db);
    }
    
    public int getY() {
        return posY;
    }

    public String lastTabCreated;

    protected int componentsMinAreaWidth;

    /**
     * The widest extent, x plus width, over all components is computed once and cached while
     * positive; a component at x 10 with width 200 gives 210, and a form without components
     * recomputes 0 on each call.
     */
    public int getComponentsMinAreaWidth() {
        if (componentsMinAreaWidth <= 0) {
            Iterator it = this.getComponents().keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                int posicao;
                if ((posicao = (this.getComponent(key).getWidth() + this.getComponent(key).getX())) > this.componentsMinAreaWidth)
                    this.componentsMinAreaWidth = posicao;   
            }
        }
        return this.componentsMinAreaWidth;
    }
    
    protected int componentsMinAreaHeight;
    
    /**
     * Uses y plus height plus 34 per component, cached the same way as the width.
     */
    public int getComponentsMinAreaHeight() {        
        if (this.componentsMinAreaHeight <= 0) {
            Iterator it = this.getComponents().keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                int posicao;
                if ((posicao = (this.getComponent(key).getHeight() + this.getComponent(key).getY() + 34)) > this.componentsMinAreaHeight)
                    this.componentsMinAreaHeight = posicao;   
            }
        }
        return this.componentsMinAreaHeight;
    }

    /**
     * A rule manager is built and processed only when the system has a JS manager; otherwise
     * ruleJSManager stays null.
     */
    public void createJSManager() throws Exception {
        if (sys.getJSManager() != null) {
            this.ruleJSManager = new WFRRuleJSManager(sys, this);
            this.ruleJSManager.process(db);
        }
    }

    public WFRComponent getComponent(String name) {
        return components.get(name);
    }

    public String getCodeStr() {
        return codeStr;
    }

    /**
     * Rebuilds the SQL with a regular expression: on a match, group 1, the real field names of
     * primaryKeys joined by the string from a.a, one more string and group 3 are concatenated;
     * without a match the result is an empty string.
     */
    protected String getPrimaryKeysSQL() {
        Matcher m = Pattern.compile(a.a(""), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(SQL.trim());
        StringBuffer newSQL = new StringBuffer();
        if (m.find()){
            newSQL.append(m.group(1));
            for (int i = 0; i < primaryKeys.size(); i++) {
                WFRMetaData field = primaryKeys.get(i);
                newSQL.append(field.getRealField());
                if (i != primaryKeys.size() - 1)
                    newSQL.append(a.a(""));
            }
            newSQL.append(a.a(""));
            newSQL.append(m.group(3));
        }
        return newSQL.toString();
    }

    protected abstract void updateLog(boolean logable, DBConnection db) throws Exception;

    /**
     * Reads identity, toolbar flags (a value above zero enables a button), geometry, SQL, main
     * table and the field lists from the property set, then runs the build steps in order. The
     * steps are component creation, field or component analysis, dependence checking, adding the
     * search tab, sorting tabs and creating the JS rule manager. Later steps read what earlier
     * ones fill, so the order matters.
     */
    protected void create(WebrunProperties props) throws Exception {
        this.code = props.getInt(a.a(""));
        this.codeStr = props.getString(a.a(""));
        this.description = props.getString(a.a(""));

        logger.info("", this.sys.getCode(), a.a("") + this.code + a.a("") + props.getString(a.a("")));
        
        
        this.img_include = props.getInt(a.a("")) > 0;
        this.img_alter = props.getInt(a.a("")) > 0;
        this.img_delete = props.getInt(a.a("")) > 0;
        this.img_save = props.getInt(a.a("")) > 0;
        this.img_cancel = props.getInt(a.a("")) > 0;
        
        this.img_update = props.getInt(a.a("")) > 0;
        this.img_util = props.getInt(a.a("")) > 0;
        this.img_exit = props.getInt(a.a("")) > 0;
        this.img_print = props.getInt(a.a("")) > 0;
        this.img_help = props.getInt(a.a("")) > 0;
        this.img_next = props.getInt(a.a("")) > 0;
        this.img_last = props.getInt(a.a("")) > 0;
        this.img_first= props.getInt(a.a("")) > 0;
        this.img_previous = props.getInt(a.a("")) > 0;
        this.logable = props.getBoolean(a.a(""));
        this.reportCode = props.getInt(a.a(""));
        if ((props.getString(a.a("")) != null) && (props.getString(a.a("")).length() > 0))
            this.type = props.getString(a.a("")).charAt(0);
           
        posX = props.getInt(a.a(""));
        posY = props.getInt(a.a(""));
        width = props.getInt(a.a(""));
        height = props.getInt(a.a(""));
        this.guid = props.getString(a.a(""));
        
        if ((props.getString(a.a("")) != null) && (props.getString(a.a("")).length() > 0))
            this.creationType = props.getString(a.a("")).charAt(0);
        
        this.SQL = props.getString(a.a(""));
        if (SQL == null)
            SQL = "";
        
        // The pattern is matched against the trimmed, upper-cased SQL; a full match clears SQL,
        // which sends the form down the component-only path below.
        Matcher m = Pattern.compile(a.a(""), Pattern.DOTALL).matcher(SQL.trim().toUpperCase());
        if (m.matches())
            SQL = "";
        
        // The main table comes from the SQL when WFRData can find one, otherwise from a separate
        // property, and is "" when both are missing.
        this.table = WFRData.getMainTable(SQL);
        
        if ((this.table == null) || (this.table.length() == 0))
            this.table = props.getString(a.a(""));
        if (this.table == null)
            this.table = "";
        
        this.gFields = Functions.stringToList(props.getString(a.a("")), a.a(""));
        this.sFields = Functions.stringToList(props.getString(a.a("")), a.a(""));
        
// Pode aceitar null ou ""
       if (props.getString(a.a("")) != null && props.getString(a.a("")).trim().length() > 0)
            this.pKeys = Functions.stringToList(props.getString(a.a("")), a.a(""),  "\n");
       else
            this.pKeys = Collections.emptyList();
        
        this.fieldsToUpdate = Functions.stringToList(props.getString(a.a("")), "\n", a.a(""));
        this.keyFields = Functions.stringToList(props.getString(a.a("")), "\n", a.a(""));
        // Line breaks in the defaults text are normalised with replaceAll before it is split into
        // a map, one entry per line.
        this.defaults = Functions.stringToMap(props.getString(a.a(""), true).replaceAll(a.a(""), "\n"), "\n", "");
        this.masks = Functions.stringToMap(props.getString(a.a("")), "\n", "");
        String _updatable = props.getString(a.a(""));
        if (_updatable != null)
            _updatable = _updatable.replaceAll(a.a(""), "\n").trim();
        this.updatable = Functions.stringToList(_updatable, "\n");
        // The SQL parameters are sorted and then reversed, giving descending order: ["A","AB","B"]
        // becomes ["B","AB","A"].
        this.parameters = WFRData.getParams(SQL);
        
        Collections.sort(this.parameters);
        Collections.reverse(this.parameters);
        
        /**
         * CRIACAO DOS COMPONENTES
         */
        List<WFRComponent> comps = createComponentsList();
        createComponents(comps);
        
        /**
         * ANALISE DOS PARAMETROS (CAMPOS DO SQL)
         */
        if (SQL.trim().length() > 0)
            analizeFields();
        else
            analizeComponents();        //nao tem sql, analisa apenas os componentes
        
        /**
         * CHECA A DEPENDENCIA ENTRE COMPONENTES (SE UM COMPONENT ALTERA OUTRO, ETC)
         */
        checkDependences();

        /*
         * Cria a aba de pesquisa
         */
        tabs.put(a.a(""), new WFRTab(a.a("") + resources.getString(ExceptionMessage.LABEL_FIND), this.resources, true));
        
        /*
         * Ordena e armazena as abas
         */
        this.sortedTabs = new ArrayList<WFRTab>(tabs.values());
        // The sort follows WFRTab's natural ordering, not the map's key order.
        Collections.sort(this.sortedTabs);
        
        /*
         * Cria o JSManager
         */
        createJSManager();
        
        // A system property that is missing or not numeric leaves -1, so isSystemMainForm stays
        // false.
        int sysCode=-1;
        try {
            sysCode = Integer.parseInt(sys.getProperty(ComponentProperty.CODIGO_FORM));
        } catch (Exception ex) {}
        
        isSystemMainForm = (sysCode > 0 && sysCode == this.code);
    }
    
    protected char creationType;

    public Map<String, WFRTab> getTabs() {
        return tabs;
    }

    public WebrunProperties getFormProperties() {
        return formProperties;
    }

    /**
     * The connection is derived from the one passed in, not from the form's db field, using the
     * form's data-source property.
     */
    public DBConnection getConnection(DBConnection db) throws Exception {
        return db.getDBConnection(getProperty(ComponentProperty.FONTEDEDADOS));
    }

    public boolean getIMGLast() {
      return img_last;
    }
}
