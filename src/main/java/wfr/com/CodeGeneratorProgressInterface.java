package wfr.com;

import wfr.exceptions.ExceptionMessage;

public interface CodeGeneratorProgressInterface
{
	/**
	 * Ponerle un valor a la barra de progreso
	 * 
	 * @param percent valor a ponerle a la barra
	 */
	public void setPercent(int percent);
	
	/**
	 * Cerrar barra de progreso
	 */
	public void closeProgressBar();

	/**
	 * Mostrar barra de progreso
	 * @param msg mensaje a desplegar
	 * @param args parametros que puede contener el mensaje
	 */
	public void showProgressBar(ExceptionMessage msg, Object... args);

	/**
	 * Poner mensaje
	 * @param msg mensaje
	 * @param args parametros que puede contener el mensaje
	 */
	public void setMessage(ExceptionMessage msg, Object... args);

}
