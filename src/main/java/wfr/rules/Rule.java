/*
 * Serializable data holder for one rule: its script text, compiled form, hash, path, names,
 * parameter and variable strings, description, destination, dates and a JDOM element. Each field
 * has a plain getter and setter with no checks, so every value, null included, is stored and
 * returned as given.
 */
package wfr.rules;

import java.io.Serializable;
import java.util.Date;

import org.jdom.Element;

/**
 * Regra - Objeto da regra
 */
public class Rule implements Serializable {
    //Static Fields

	private static final long serialVersionUID = -3137973156616407986L;
	
	/**
	 * Kept apart from nome, so a rule can carry a second name; both are only set through their
	 * setters.
	 */
	private String nomeOriginal;

	//Local Fields
    private Boolean compressedError =false;

    private String script;
    /**
     * Held by reference, so changes made to the element through getRoot also change the rule's
     * tree.
     */
    private Element root;
    private String compilada;
    private String hash;
    private String path;
    private String variaveis;
    private String function;
    private String nome;
    private String params;
    private String rInterface;
    /**
     * Both Date fields are stored and returned as the same mutable instance, so a caller that
     * changes a returned Date changes the rule too.
     */
    private Date data;
    /**
     * Boxed, so it reads as null until setCodigo is called.
     */
    private Long codigo;
    private String paramsOut;
    private String descricao;
    private Integer destino;
    private Date hora;

	public Date getData()
	{
		return this.data;
	}

	public String getParams()
	{
		return this.params;
	}


	public void setNomeOriginal(String nomeOriginal)
	{
		this.nomeOriginal=nomeOriginal;

	}



	public void setParams(String p)
	{
		this.params=p;
	}
	public String getParamsOut(){
		return this.paramsOut;
	}
	public String getNome(){
		return this.nome;
	}

	public void setVariaveis(String variaveis){
	this.variaveis=variaveis;
	}

	public void setScript(String script){
	this.script=script;
	}

	public String getFunction(){
		return this.function;
	}

	public void setRInterface(String rInterface){
		this.rInterface=rInterface;
	}

	public void setCompilada(String compilada){
		this.compilada=compilada;
	}

	public void setDestino(Integer destino){
		this.destino=destino;
	}



	public void setCompressedError(Boolean compressedError){
		this.compressedError=compressedError;
	}
	public void setHora(Date hora){
		this.hora=hora;
	}

	public void setFunction(String function){
		this.function=function;
	}
	public String getDescricao(){
	return this.descricao;
	}
	public void setParamsOut(String p){
	this.paramsOut=p;
	}
	public String getRInterface(){
	return this.rInterface;
	}
	public String getCompilada(){
	return this.compilada;
	}
	public void setData(Date data){
	this.data=data;
	}
	public void setHash(String hash){
	this.hash=hash;
	}
	public Element getRoot(){
	return this.root;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path){
		this.path = path;
	}

	public Long getCodigo(){return this.codigo;}

	/**
	 * Starts as false, but setCompressedError(null) makes this return null, so callers that unbox
	 * it must handle null.
	 */
	public Boolean getCompressedError(){
		return this.compressedError;
	}
	public String getScript(){
		return this.script;
	}
	public void setCodigo(Long c){
		this.codigo=c;
	}
	public void setRoot(Element root){this.root=root;}
	public Date getHora(){return this.hora;}
	public String getVariaveis(){
		return this.variaveis;
	}
	public String getHash(){
		return this.hash;
	}
	public void setDescricao(String descricao)
	{
		this.descricao=descricao;
	}

	public Integer getDestino(){
		return this.destino;
	}
	public String getNomeOriginal()
	{
		return nomeOriginal;
	}

	public void setNome(String nome)
	{
		this.nome=nome;
	}
}
