package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

/**
 * Representa um elemento do tipo Detail Panel, que é formado por um Form.
 * 
 */
public class HTMLDetailPanel extends HTMLElement {

    private HTMLForm form;
    private boolean hasParams = true;
    private boolean deleted = false;
    private static final long serialVersionUID = -6551700920328434132L;

    public HTMLDetailPanel(HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent com, ResultSet rs,
            PrintWriter out) throws Exception {
        super(htmli, data, sys, com, rs, out);
    }

    /**
     * Associa o objeto DetailPanel ao parentForm
     *
     * @param parent
     */
    public void setParentForm(HTMLForm parent) {
        parentForm = parent;
        if (form != null) {
            parentForm.addChild(form);
            try {
                form.setAccess(parentForm.getAccess());
            } catch (Exception ex) {
            }
        }
    }

    public void setOffSetLeft(int offSetLeft) {
        left = offSetLeft;
        if (form != null) {
            form.setOffSetLeft(left + com.getX());
        }
    }

    public void setOffSetTop(int offSetTop) {
        top = offSetTop;
        if (form != null) {
            form.setOffSetTop(top + com.getY());
        }
    }

    /**
     * Cria o Form no momento da inicializacao
     *
     * @throws Exception
     */
    public void init() throws Exception {

        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(false);
    }

    public void setHttpServletRequest(HttpServletRequest request) {
        this.request = request;

        if (form != null) {
            form.setHttpServletRequest(request);
        }
    }

    public void setHttpServletResponse(HttpServletResponse response) {
        this.response = response;

        if (form != null) {
            form.setHttpServletResponse(response);
        }
    }

    /**
     * Atribui a div ao painel e aos elementos do Form
     *
     * @param div div
     * @throws Exception
     */
    protected void setDiv(String div) throws Exception {
        this.div = div;
        if (form != null) {
            form.createElements();
            List elements = form.getElements();
            if (elements != null) {
                Iterator it = elements.iterator();
                for (; it.hasNext();) {
                    ((HTMLElement) it.next()).setDiv(div);
                }
            }
        }
    }

    /**
     * Instancia o Form do DetailPanel
     *
     * @throws Exception
     */
    private void initAll() throws Exception {

        hasParams = com.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(true);
    }

    /**
     * Muda o ResultSet para InIncludeMode
     *
     * @throws Exception Excecao
     */
    public void include(boolean b) throws Exception {
        initAll();
        if (hasParams && !includeMode
                && !data.hasData(form.getResultSet())) {
            Criteria crit = data.parseMasterDetail(this.rs,
                    com.getProperty(ComponentProperty.PARAMETROS), request);

            form.setFormFilter(crit);
            includeMode = true;
            form.include(b);
        }
    }

    /**
     * Muda o ResultSet para EditMode
     *
     * @throws Exception Excecao
     */
    public void edit() throws Exception {
        initAll();
        if (hasParams) {
            if (!data.isInInsert(rs) && data.hasData(rs)
                    && !data.hasData(form.getResultSet())) {
                include(true);
            } else {
                form.edit();
            }
        }
    }

    /**
     * Cancela as alteracoes do ResultSet
     *
     * @throws Exception
     */
    public void cancel() throws Exception {
        init();
        if (hasParams) {
            initAll();
            form.cancelUpdates(true, false);
            includeMode = false;
        }
    }

    /**
     * Rollback do post
     *
     * @throws Exception
     */
    public void error() throws Exception {
        init();
        form.error();
    }

    /**
     * Desabilita a alteracao do form
     *
     * @throws Exception
     */
    public void startModify() throws Exception {
        init();
        if (hasParams) {
            form.startModify();
        }
    }

    /**
     * Salva as alteracoes do form no banco de dados
     *
     * @param confirm confirmacao
     * @param useStoredProcedure usar procedure
     * @param updateMode modo de atualizacao
     * @param wfrForm form
     * @throws Exception Excecao
     */
    public void post(boolean confirm, boolean useStoredProcedure,
            int updateMode, WFRForm wfrForm) throws Exception {

        init();
        
        if (hasParams) {

            //Tratativa para exclusão de registros através de DetailPanel.
            if (request != null 
                    && a.a("").equals(request.getParameter(a.a("") + com.getCode()))
                    && (com.getPropertyAsBool(ComponentProperty.EXCLUIR_SE_INVISIVEL)
                    || Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), sys.isLegacy() ? "" : "")))) {
                
                form.delete(useStoredProcedure, new Int(updateMode), wfrForm, false);
                deleted = true;
            } else {
                form.postUpdates(confirm, useStoredProcedure, updateMode, wfrForm, false, false);
            }
            includeMode = false;
        }
    }

    /**
     * Lista os erros do painel, do Form e dos seus elementos
     */
    public List getErrors() {
        List list = new ArrayList<>();
        list.addAll(errors);
        if (form != null) {
            List elements = form.getElements();
            list.addAll(form.getErrors());
            if (elements != null) {
                for (int i = 0; i < elements.size(); i++) {
                    list.addAll(((HTMLElement) elements.get(i)).getErrors());
                }
            }
        }
        return list;
    }

    /**
     * Exclui o registro no banco de dados e form
     *
     * @param useStoredProcedure usar procedure
     * @param updateMode modo de atualizacao
     * @param wfrForm form
     * @throws Exception Excecao
     */
    public void delete(boolean useStoredProcedure, Int updateMode, WFRForm wfrForm)
            throws Exception {
        init();
        if (hasParams) {
            form.delete(useStoredProcedure, updateMode, wfrForm, false);
        }
    }

    /**
     * Finaliza a exclusao do registro no banco de dados e form
     *
     * @throws Exception
     */
    public void endDelete() throws Exception {
        init();
        if (hasParams) {
            form.endDelete();
            initAll();
        }
    }

    public void first() throws Exception {
        initAll();
        form.createElements();
        Iterator it = form.getElements().iterator();
        for (; it.hasNext();) {
            HTMLElement element = (HTMLElement) it.next();
            element.first();
        }
    }

    /**
     * Move o ResultSet para o proximo registro
     *
     * @throws Exception
     */
    public void next() throws Exception {
        initAll();
        form.createElements();
        Iterator it = form.getElements().iterator();
        for (; it.hasNext();) {
            HTMLElement element = (HTMLElement) it.next();

            element.next();

        }
    }

    /**
     * Move o ResultSet para o registro anterior
     *
     * @throws Exception
     */
    public void previous() throws Exception {

        initAll();
        form.createElements();
        Iterator it = form.getElements().iterator();
        for (; it.hasNext();) {
            HTMLElement element = (HTMLElement) it.next();
            element.previous();
        }
    }

    /**
     * Move o cursor para o ultimo elemento
     *
     * @throws Exception
     */
    public void last() throws Exception {
        initAll();
        form.createElements();
        Iterator it = form.getElements().iterator();
        for (; it.hasNext();) {
            HTMLElement element = (HTMLElement) it.next();

            element.last();
        }
    }

    /**
     * Faz o Field posicionar-se da linha especificada do ResultSet *
     *
     * @param row Linha do ResultSet do form usada para posicionar os Fields
     * @throws Exception
     */
    public void absolute(int row) throws Exception {
        if (data.isBrowse(rs)) {
            initAll();
            form.createElements();
            Iterator it = form.getElements().iterator();
            for (; it.hasNext();) {
                HTMLElement element = (HTMLElement) it.next();
                element.absolute(row);
            }
        }
    }

    /**
     * Obtem a altura
     */
    public int getHeight() {
        return this.com.getHeight() - 1;
    }

    /**
     * Obtem a largura
     */
    public int getWidth() {
        return this.com.getWidth() - 1;
    }

    /**
     * Obtem o Form do DetailPanel
     */
    public HTMLForm getCreationForm() {

        return this.form;
    }

    /**
     * Cria a Form
     *
     * @throws Exception
     */
    private void createForm(boolean createFormResutSet) throws Exception {
        if (com.hasFormReference()) {
            Criteria crit = null;

            if (hasParams) {
                crit = data.parseMasterDetail(this.rs,
                        com.getProperty(ComponentProperty.PARAMETROS), request);
            }

            if (form == null || createFormResutSet) {
                form = new HTMLForm(htmli, sys, com.getProperty(ComponentProperty.CODIGO_FORM), 
                        com.getCodeStr(), data, out, crit, !createFormResutSet, request);
            }

            data.setFormResultSet(form.getWFRForm().getCodeStr(), form.getResultSet());

            form.setOffSetTop(top + this.com.getY());
            form.setOffSetLeft(left + this.com.getX());
            form.setHttpServletRequest(request);
            this.includeMode = data.isInInsert(form.getResultSet());
        }
    }

    public boolean setValue(String Value) throws Exception {
        // not needed
        return false;
    }

    public boolean setValue(String parameter, String Value) throws Exception {
        boolean modelChanged = false;
        String fieldValue = null;

        if (hasParams && rs != null && data.hasData(rs)) {
            Criteria crit = new Criteria(com.getProperty(ComponentProperty.PARAMETROS));

            // verify if values changed
            if (crit.hasValue(parameter)) {
                fieldValue = rs.getString(parameter);
                if (fieldValue == null) {
                    fieldValue = "";
                }

                // attribute new values
                super.setValue(parameter, Value);

                // compare
                modelChanged = !fieldValue.equals(rs.getString(parameter));
            }
        }
        return modelChanged;
    }

    /**
     * Recarrega o Form do DetailPanel e redesenha os seus elementos
     *
     * @throws Exception
     */
    public void refresh() throws Exception {
        if (com.hasFormReference()) {
            data.closeFormResultSet(com.getProperty(ComponentProperty.CODIGO_FORM), null);
            data.closeObjectResultSet(com);
            initAll();
            if (data.isInEdit(rs)) {
                edit();
            }
            innerHTML(new WFRPrintWriter(out), "");
        }
    }

    /**
     * Finaliza a operacao no Form
     *
     * @throws Exception
     */
    public void end() throws Exception {
        init();
        if (hasParams) {
            if (deleted) {
                deleted = false;
                form.endDelete();
            } else {
                form.end();
            }
        }
    }

    /**
     * * Atribui aos elementos de DetailPanel o innerHTML
     *
     * @param out WFRPrintWriter
     * @throws Exception
     */
    public void innerHTML(WFRPrintWriter out, String htmlObject) throws Exception {
        if (htmlObject.length() == 0) {
            this.initAll();
        } else if (form == null) {// stateful
            this.init();
        }

        checkMode();
        form.createElements();

        for (int i = 0; i < form.getElements().size(); i++) {
            HTMLElement element = form.getElements().get(i);
            out = new WFRPrintWriter(this.out);

            if (data.isInInsert(form.getResultSet()) && a.a("").equals(htmlObject)) {
                element.innerHTML(out, a.a(""));
            } else {
                element.innerHTML(out, htmlObject);
            }
        }
    }

    private void checkMode() throws Exception {
        ResultSetProperties props = getParentResultSetPropertis();

        // Verify if is in EditMode
        if (props.isInEditMode() && form.isInBrowseMode()) {
            this.edit();
        }

        // Verify if is in IncludeMode
        if (props.isInIncludeMode() && form.isInBrowseMode()) {
            this.include(true);
        }
    }

    public ResultSetProperties getParentResultSetPropertis() {
        return data.getResultSetProperties(rs);
    }

    /**
     * Renderiza o painel de detalhes no browser
     *
     * @param OutMain String
     * @throws Exception
     */
    public void designJsInit(String OutMain) throws Exception {
        form.setAccess(this.parentForm.getAccess());
        form.createElements();
        form.setOffSetTop(top + com.getY());
        form.setOffSetLeft(left + com.getX());


        Iterator it = form.getElements().iterator();

        for (; it.hasNext();) {
            HTMLElement element = (HTMLElement) it.next();
            element.setReport(this.report);
            element.setZIndex(this.getZIndex() + element.getZIndex() + 1);
        }
        form.designJsComponents(a.a("") + com.getCode(), this.tabable);
        out.println(a.a("") + com.getCode() + a.a("") + OutMain + a.a("") + this.tabable + a.a(""));
    }

    public void designJsObject() throws Exception {
        this.initAll();

        if (!com.hasFormReference()) {
            throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
        }

        StringBuilder js = new StringBuilder();

        form.addFormLoadInformations();

        // Field name
        js.append(a.a("")).append(com.getCode()).append(a.a("")).append(this.getClass().getSimpleName()).append(a.a(""));

        // FormName
        js.append(com.getForm().getSystem().getCode()).append(a.a(""));
        js.append(com.getForm().getCode()).append(a.a(""));

        js.append(com.getCode()).append(a.a(""));
        js.append(this.getX()).append(a.a(""));
        js.append(this.getY()).append(a.a(""));
        // Width & Height
        js.append(this.getWidth()).append(a.a(""));
        js.append(this.getHeight()).append(a.a(""));

        js.append(Functions.stringToJs(com.getDescription())).append(a.a(""));
        js.append(getJsShowValue()).append(a.a(""));
        js.append(a.a(""));



        out.println(js);
    }
}
