package wfr.com;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import unnamed.a;

import wfr.sys.WFRData;
import wfr.util.Functions;

/**
 * D&eacute;finition de la propri&eacute;t&eacute; d'un champ dans une requete
 * SQL
 * 
 * 
 */

public class WFRMetaData implements Comparable<WFRMetaData>, Cloneable, Serializable, WFRGridShowInterface {

    private static final long serialVersionUID = 5353193316999307296L;

    /**
     * Nom du champ issu de la derniere requete
     */
    private String field = "";

    /**
     * le nom vrai dans la base de donnees
     */
    private String realField = "";

    /**
     * Nom de la table issue de la derniere requete
     */
    private String table = "";

    /**
     * Taille du champ
     */
    private int size = 0;

    public boolean isString() {
        boolean value = true;

        if (dataField != null) {
            value = value && !dataField.getDataType().isDate() && !dataField.getDataType().isNumeric();
        }
        return value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getField() {
        return field;
    }

    public boolean isBoolean() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isBoolean();
        }

        return value;
    }

    public boolean isDouble() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isDouble();
        }

        return value;
    }

    public WFRField getDataField() {
        return dataField;
    }

    /**
     * Requete SQL associe au champ
     */
    private String SQL = "";

    /**
     * Indicateur d'affichage d'une colonne dans la grille
     */
    private boolean gridshow = true;

    /**
     * description du champ
     */
    private String description = "";

    /**
     * Indique si le champ est correctement defini dans la requete
     */
    private boolean wellformated = false;

    /**
     * 
     * result set associe
     */
    private ResultSet rs;

    public int getGridWidth() {
        return size;
    }

    public WFRMetaData(final String name, final String description, int gridSize, final String query, final ResultSet rs) {
        this(name, description, gridSize, query, rs, null);
    }

    public void setGridShow(final boolean show) {
        gridshow = show;
    }

    /**
     * Nom usuel
     */
    private String name = "";

    public String getTable() {
        return table;
    }

    public void setGridField(final String name) {
        this.name = name;
    }

    /**
     * Recuperation du nom usuel du champ
     * 
     * @return Une chaine de caracteres
     */
    public String getGridField() {
        return name;
    }

    /**
     * Nous determinons si le contenu du champ est de type numerique ou non
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean isNumeric() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isNumeric();
        }

        return value;
    }

    public boolean isInteger() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isInteger();
        }

        return value;
    }

    private String connectionKey = "";// la clé de connexion à la base de données

    /**
     * Couplage de la cle de connection et le nom de la table
     * 
     * @return Une chaine de caracteres
     */
    public String getConnectionKeyAndTable() {
        if (connectionKey == null) {
            return table;
        } else if (connectionKey.trim().length() != 0 && !connectionKey.trim().equalsIgnoreCase("")) {
            return connectionKey + "" + table;
        }
        return table;
    }

    public String getRealField() {
        return realField;
    }

    /**
     * Attribution d'un champ associe a la requete
     * 
     * @param field
     *        Un champ de la table
     * @param description
     *        La description du champ de la table
     * @param gridSize
     *        Taille a afficher dans la grille pour le champ
     * @param query
     *        La requete SQL associee au champ
     * @param rs
     *        Le resultSet contenant les parties de la requete
     * @param conKey
     *        La cle de connexion a la base de donnees
     */
    public WFRMetaData(final String field, final String description, int gridSize, final String query, final ResultSet rs, final String conKey) {
        this.field = field;
        realField = field;
        this.description = description.replace('_', ' ');
        this.rs = rs;
        connectionKey = conKey;

        gridSize = gridSize * 9;

        if (gridSize > 160) {
            gridSize = 160;
        }

        size = gridSize;

        SQL = query;

        processField();

        this.rs = null;

        if (dataField != null && dataField.getDataType().getSQLType() == Types.DATE) {
            size = 60;
        }

        if (dataField != null && dataField.getDataType().getSQLType() == Types.TIMESTAMP) {
            size = 100;
        }

    }

    /**
     * Retourne le type de donnees sous forme de chaine de caracteres
     * 
     * @return Une chaine de caracteres
     */
    public String getDataTypeAsString() {
        String str = "";

        if (isInteger()) {
            str = "";
        } else if (isDouble()) {
            str = "";
        } else if (isBoolean()) {
            str = a.a("");
        } else if (isTimestamp()) {
            str = a.a("");
        } else if (isDate()) {
            str = a.a("");
        }

        return str;
    }

    @Override
    public int compareTo(final WFRMetaData fsf) {
        return description.compareTo(fsf.getDescription());
    }

    public String toString() {
        return field;
    }

    public void setGridWidth(final int wid) {
        size = wid;
    }

    /**
     * Nous determinons si le champ de la table au temps
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean isTime() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isTime();
        }

        return value;
    }

    /**
     * Recuperation de la cle d'acces a la base de donnees
     * 
     * @return Une chaine de caracteres
     */
    public String getConnectionKey() {
        return connectionKey;
    }

    public boolean getGridShow() {
        return gridshow;
    }

    private void processField() {

        int idx;

        try {
            idx = rs.findColumn(field);

            idx--;

            final int col = idx;

            String morceaux = SQL;

            morceaux = morceaux.replaceAll(a.a(""), a.a(""));
            morceaux = morceaux.replaceAll(a.a(""), a.a(""));
            morceaux = morceaux.replaceAll(a.a(""), a.a(""));
            morceaux = morceaux.replaceAll(a.a(""), a.a(""));
            morceaux = morceaux.replaceAll(a.a(""), a.a(""));
            morceaux = morceaux.replaceAll(a.a(""), a.a(""));

            java.util.List results = Functions.stringToList(morceaux, "\n");

            // parcours des lignes de la requete jusqu'a la fin de la liste des champs
            idx = 0;

            while (idx < results.size()) {
                morceaux = ((String) results.get(idx)).trim();

                if (morceaux.endsWith(a.a(""))) {
                    morceaux = morceaux.substring(0, morceaux.length() - 1);
                }

                results.set(idx, morceaux);

                if (morceaux.toUpperCase().startsWith("") || morceaux.startsWith(a.a(""))) {
                    results.remove(idx);

                    idx--;
                    idx++;
                    continue;
                } else if (morceaux.toUpperCase().startsWith(a.a(""))) {
                    results = results.subList(0, idx);
                    break;
                }
                idx++;
            }

            int pos = -1;

            if (col < results.size()) {
                final String fld = ((String) results.get(col)).trim();

                if (fld.toUpperCase().endsWith(field.toUpperCase()) || fld.toUpperCase().endsWith(a.a("") + field.toUpperCase() + a.a("")) || fld.toUpperCase().endsWith(a.a("") + field.toUpperCase() + a.a("")) || fld.toUpperCase().endsWith("" + field.toUpperCase() + a.a("")))

                {
                    if ((pos = fld.toUpperCase().lastIndexOf(a.a(""))) != -1) {
                        realField = fld.substring(0, pos).trim();
                    } else {
                        realField = fld.trim();
                    }

                    wellformated = true;
                } else {
                    wellformated = false;
                }
            }
        } catch (final Exception e) {
            // champ introuvable : les valeurs par defaut sont conservees
        }

        if (realField.length() > 0 && realField.indexOf(a.a("")) == -1) {
            final List parts = Functions.stringToList(realField, a.a(""));
            if (parts.size() == 2) {
                table = (String) parts.get(0);
            } else if (parts.size() == 3) {
                table = (String) parts.get(0) + a.a("") + (String) parts.get(1);
            }
        }

        name = field;

    }

    private WFRField dataField;

    public void setDataType(final WFRSystem system, final ResultSet rs) throws Exception {
        final String tableF = WFRData.getTable(rs, field);

        WFRField f = system.getField(tableF, field);

        if (f == null) {
            final WFRDataType d = new WFRDataType(WFRData.getIntDataType(rs, field), system);

            f = new WFRField(system, description, tableF, field, "", d);
        } else {
            f = f.cloneObj();
        }

        if (f.getDataType() == null) {
            final WFRDataType d = new WFRDataType(WFRData.getIntDataType(rs, field), system);

            f.setDataType(d);
        }

        f.getDataType().setSQLType(rs.findColumn(field), rs, system);

        dataField = f;

        if (dataField.getDataType().getSQLType() == Types.DATE) {
            size = 60;
        }

        if (dataField.getDataType().getSQLType() == Types.TIMESTAMP) {
            size = 100;
        }
    }

    /**
     * Attribution de la description du champ
     * 
     * @param description
     *        Le descriptif du champ
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Recuperation de la description du champ d'une table
     * 
     * @return Une chaine de caracteres
     */
    public String getDescription() {
        return description;
    }

    /**
     * Nous determinons si le champ definie dans la requete est correctement
     * defini ou non
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean isWellFormated() {
        return wellformated;
    }

    /**
     * Nous determinons si le champ a pour type de donnees l'horodateur
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean isTimestamp() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isTimestamp();
        }

        return value;
    }

    /**
     * Nous determinons si le champ a pour type de donnees la date
     * 
     * @return <code>boolean</code> true ou false
     */
    public boolean isDate() {
        boolean value = false;

        if (dataField != null) {
            value = dataField.getDataType().isDate();
        }

        return value;
    }
}
