package wfr.database.importfile;

/**
 * <p>
 * Esta classe define o mapeamento de um campo
 * para importação do arquivo.
 *
 */
public class Campo {
	private String name;
	private String mascara;	
	private String tipo;	
	private int inicio;
	private int fim;
	/**
	 * Construtor
	 * 
	 * @param name Nome do campo
	 * @param inicio Posição inicial do texto.
	 * @param fim Posição final
	 * @param tipo Tipo atribuído ao campo.
	 */
	public Campo( String name, int inicio, int fim, String tipo ){
		this.name = name;
		setInicio( inicio );
		setFim( fim );
		this.tipo = tipo;
	}
	/**
	 * @return uma string definida pela máscara.
	 */
	public String getMascara() {
		return mascara;
	}
	/**
	 * @return a posição final do valor
	 */
	public int getFim() {
		return fim;
	}
	/**
	 * Atribui a máscara do campo.
	 * 
	 * @param mascara
	 */
	public void setMascara( String mascara ) {
		this.mascara = mascara;
	}
	/**
	 * @return o nome do campo.
	 */
	public String getName(){
		return name;
	}
	/**
	 * Atribui a posição final.
	 * 
	 * @param fim
	 */
	public void setFim( int fim ) {
		this.fim = fim;
	}
	/**
	 * @return o tipo atribuído.
	 */
	public String getTipo() {
		return tipo;
	}
	/**
	 * Atribui a posição inicial.
	 * 
	 * @param inicio
	 */
	public void setInicio( int inicio ) {
		this.inicio = inicio;
	}
	/**
	 * Atribui o tipo.
	 * 
	 * @param tipo
	 */
	public void setTipo( String tipo ) {
		this.tipo = tipo;
	}
	/**
	 * @return o índice inicial;
	 */
	public int getInicio() {
		return inicio;
	}
	/**
	 * Extrai o valor através do mapeamento de 
	 * início e fim.
	 * 
	 * @param line
	 */
	public String extractValue( String line ){
		String result = "";
		int inicio = this.inicio < 0 ? 0 : this.inicio;
		int fim = line != null && this.fim > line.length() ? line.length() : this.fim;
		if( line!=null && !line.equals("") && fim>inicio ){
			result = line.substring( inicio, fim );
		} 
		return result.trim();
	}	
}
