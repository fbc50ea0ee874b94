package wfr.sys.HTMLInterface;

import java.io.Serializable;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;

/**
 * Erro ocorrido ao gerar um elemento DHTML: guarda o componente, o elemento,
 * o formulario e a excecao, para a mensagem de interacao do formulario.
 */
public class HTMLError implements Serializable {

	private static final long serialVersionUID = -3121870318458822651L;

	public WFRComponent COMPONENT;
	public HTMLElement ELEMENT;
	public WFRForm FORM;
	public Exception EXCEPTION;

	public HTMLError() {
	}
}
