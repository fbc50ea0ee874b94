package wfr.com;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;

import unnamed.a;

import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.exceptions.WFRSystemExpired;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;

/**
 * Serial de licença do sistema
 */
public class WFRSerial {
    private final int TAM_DATA_VALIDADE    = 4;  // Tamanho do numero que representa a data de validade
    private final int TAM_CODIGO_SISTEMA   = 3;  // Tamanho do codigo do sistema
    private final int TAM_ABREV_ENTIDADE   = 15; // Tamanho da abreviatura do nome da entidade
    private final int TAM_NUM_CHECK        = 2;  // Tamanho dos numeros de verificacao (2 = www-xxx-yyyyyyyyyyyyyyy-zz)
    private final int TAM_RANDOMICO        = 1;  // Tamanho dos caracteres randomicos adicionados ao inicio do numero de serie
    private final int TAM_CHAVE_SERIAL     = 25; // Tamanho total da chave serial
    private final String ALPHA_CHARS 	   = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"; // Caracteres a serem considerados para os calculos alfanumericos

    // Campos da licenca
    private Calendar fDataValidade;
    private String fCodigoSistema; // Sistema para o qual o numeroSerial eh valido
    private String fEntidadeAbreviada;
    private String fNomeEntidade; // Proprietario do numeroSerial
	private static Logger logger = Logger.getLogger(WFRSerial.class);

	/**
	 * Retorna o nome da entidade proprietaria
	 */
	public String getNomeEntidade() {
	    return fNomeEntidade;
	}

	/**
	 * Altera o nome da entidade proprietaria
	 */
	public void setNomeEntidade(String nomeEntidade) throws Exception {
	    if (nomeEntidade == null || nomeEntidade.length() == 0)
	    	throw new WFRException(ExceptionMessage.ERROR_EMPTY_CUSTOMER_NAME_NOT_ALLOWED);
	    	
	    fNomeEntidade = nomeEntidade.toUpperCase();
	    fEntidadeAbreviada = codificaNomeEntidade();
	}

	/**
	 * Retorna o codigo do sistema
	 */
	public String getCodigoSistema() {
	    return fCodigoSistema;
	}

	/**
	 * Altera o codigo do sistema
	 */
	public void setCodigoSistema(String codigoSistema) {
	    fCodigoSistema = codigoSistema;
	}

	/**
	 * Retorna a data de validade do numero de serie
	 */
	public Calendar getDataValidade() {
	    return fDataValidade;
	}

	/**
	 * Altera a data de validade do numero de serie
	 */
	public void setChaveSerial(String param) throws Exception {
		makeErrorIf(param == null || param.length() == 0, ExceptionMessage.ERROR_SERIAL_NUMBER_NOT_FOUND);
		makeErrorIf(param.length() != TAM_CHAVE_SERIAL, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);
		makeErrorIf(! charsInSet(param, ALPHA_CHARS), ExceptionMessage.ERROR_SERIAL_NUMBER_FAILED);
		
		String numeroDescodificado = ascToAlpha(param, 'D');
		int posicao = 0;

		String dataString = numeroDescodificado.substring(posicao, posicao + TAM_DATA_VALIDADE);
		posicao += TAM_DATA_VALIDADE;
		String sistemaString = numeroDescodificado.substring(posicao, posicao + TAM_CODIGO_SISTEMA);
		posicao += TAM_CODIGO_SISTEMA;
		String entidadeString = numeroDescodificado.substring(posicao, posicao + TAM_ABREV_ENTIDADE);
		posicao += TAM_ABREV_ENTIDADE;
		String numChk = numeroDescodificado.substring(posicao, posicao + TAM_NUM_CHECK);
		boolean bValid = calcNumChk(numeroDescodificado.substring(0, numeroDescodificado.length() - TAM_NUM_CHECK)).equals(numChk); 

		// Chave serial adulterada?		
		makeErrorIf(! bValid, ExceptionMessage.ERROR_INVALID_OR_MODIFIED_SERIAL_NUMBER);
		
		// Sistema invalido?
		makeErrorIf(! sistemaString.equals(padr(this.fCodigoSistema, TAM_CODIGO_SISTEMA, '0')), 
				ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_SYSTEM);
		
		// Chave serial invalida para a Entidade
		makeErrorIf(! entidadeString.equals(this.fEntidadeAbreviada), 
				ExceptionMessage.ERROR_SERIAL_NUMBER_INVALID_CUSTOMER);
		
		// Esta ok, converte a string de dias em uma data valida
		this.fDataValidade = Calendar.getInstance();
		this.fDataValidade.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
		this.fDataValidade.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dataString, 16));
	}

	/**
	 * Lanca erro de acordo com certa condicao
	 */
	private void makeErrorIf(boolean bValid, ExceptionMessage codErro) throws Exception {
		if (bValid)
			throw new WFRSystemExpired(codErro);
	}
		
	/**
	 * Construtor padrao
	 */
	public WFRSerial() {
		super();
	}
	
	/**
	 * Abrevia o nome da entidade para TAM_ABREV_ENTIDADE caracteres
	 */
	protected String abreviaNomeEntidade() {
	    String[] remover = new String[]{ "", a.a(""), a.a(""), a.a(""), a.a(""), a.a(""), a.a(""),};
		String nomeEntidade = "";
		String abrev = "";

		nomeEntidade = fNomeEntidade.toUpperCase();
		nomeEntidade = translateAcentos(nomeEntidade);

		for (int i = nomeEntidade.length() - 1; i >= 0; i--) {
			if (a.a("").indexOf(nomeEntidade.charAt(i)) != -1) {
	        	// Substitui caracteres especiais por espacos
	            nomeEntidade = setCharAt(i, ' ', nomeEntidade);
	        } else if (nomeEntidade.charAt(i) != ' ' && ALPHA_CHARS.indexOf(nomeEntidade.charAt(i)) == -1) {
	        	// Exclui caracteres que nao sao alfanumericos
	            nomeEntidade = deleteCharAt(i, nomeEntidade);
	        }
		}
		
		try {
	    	// Separa o nome em palavras
	    	List<String> palavras = Functions.stringToList(nomeEntidade, a.a(""));
			
			// Exclui as palavras que estao na lista 'remover' do nome
			for (int i = palavras.size() - 1; i >= 0; i--) {        
				String palavra = (String)palavras.get(i);
				if (indexOfString(palavra, remover, false) != -1) {
					palavras.remove(i);
					i--;
				}
			}
			
			// Cada palavra restante contribui com uma parte do seu inicio ate
		    // o maximo preenchimento da string
		    for (int i = 0; i < palavras.size(); i++) {
				String palavra = (String)palavras.get(i);	
				final int iParte = (TAM_ABREV_ENTIDADE - abrev.length()) / (palavras.size() - i); 
		        abrev += palavra.substring(0, iParte);
			}
		} catch (Exception e) {
			logger.error("", this.getCodigoSistema(), e);
		}
	    
	    // Coloca '0' se necessario
	    abrev = padr(abrev, TAM_ABREV_ENTIDADE, '0');
	    return abrev;
	}

	/**
	 * Codifica o nome da entidade
	 */
	private String codificaNomeEntidade() {
		return MD5AsString(this.fNomeEntidade).substring(0, TAM_ABREV_ENTIDADE);
	}

	////////////////////////////////////////////////////////////////////////////
	/**
	 * Funcoes auxiliares de converssao e manipulacao
	 */
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Verifica se um numero eh impar
	 */
	private boolean odd(int n) {
	    return n % 2 != 0;
	}

	/**
	 * Retorna um if de acordo com uma condicao
	 */
	private int iif(boolean condition, int ret1, int ret2) {
		if (condition) return ret1;
		return ret2;
	}
	
	private String iif(boolean condition, String ret1, String ret2) {
		if (condition) return ret1;
		return ret2;
	}
	
	/**
	 * Calcula o digito verificador (modulo 11)
	 */
	private String calcdig(String s) {
	    int total = 0;

	    for (int i = s.length() - 1; i >= 0; i--) {
	        int pos = (s.length() - (i + 1)) % 8 + 2;
	        int numchar = Integer.parseInt(s.charAt(i)+"");
	        total += pos * numchar;
	    }
	    return iif(total % 11 <= 1, "", String.valueOf(11 - (total % 11)));
	}

	/**
	 * Calcula o numero de verificacao de um numero de serie
	 */
	private String calcNumChk(String param) {
	    String a1 = "";
	    String a2 = "";

	    for (int i = 0; i < param.length(); i++) {
	        String strTemp = formatNum(param.charAt(i), 3);
	        a1 += strTemp.charAt(2);
	        a2 += strTemp.charAt(1);
	    }
	    return calcdig(a1) + calcdig(a2);
	}

    /**
     * Retorna string de tamanho fixo s com padding se n
     * for menor que tamanho
     */
    private String formatNum(int n, int tamanho) {
        String s = String.valueOf(n);
        int tInicial = s.length();

        for (int i = 1; i <= tamanho - tInicial; i++)
            s = "" + s;

        return s;
    }

    /**
     * Retorna uma string de tamanho especificado com os mesmos caracteres
     */
    private String stringOfChar(char c, int tamanho) {
        String s = "";

        for (int i = 1; i <= tamanho; i++)
            s += c;

        return s;
    }

    /**
     * Adiciona padding com caracter c na string s ate
     * que a string atinja tamanho
     */
    private String padr(String s, int tamanho, char c) {
    
        return (s + stringOfChar(c, tamanho)).substring(0, tamanho);
    }

    private String setCharAt(int pos, char chr, String param) {
        return param.substring(0, pos) + chr + param.substring((pos + 1));
    }

    private String deleteCharAt(int pos, String param) {
        return param.substring(0, pos) + param.substring((pos + 1));
    }

    /**
     * Verifica se uma string somente contem aqueles caracteres
     * de uma lista
     */
    private boolean charsInSet(String s, String aSet) {
    	boolean bRet = true;
    	
        for (int i = 0; i < s.length(); i++) {
	        if (aSet.indexOf(s.charAt(i)) == -1) {
	        	bRet = false;
	        	break;
	        }
        }
        return bRet;
    }

    /**
     * Converte uma string em uma nova string onde cada caracter eh
     * substituido por outro valido conforme um algoritmo de deslocamento 
     * de caracteres
     */
    private String ascToAlpha(String dados, char mode) {
        int deslocamento;
        int sinal;
        String resultado = "";

        if (mode == 'E') { 				           				   // criptografar
            deslocamento = (int)(Math.random() * (ALPHA_CHARS.length() - 1)); // deslocamento sera um numero randomico
			sinal = 1;
        } else {										   
            deslocamento = ALPHA_CHARS.indexOf(dados.charAt(0)); // obtem o deslocamento do caracter original
            dados = deleteCharAt(0, dados);                      // exclui o char de deslocamento
            sinal = -1;
        }
        deslocamento++;
		for (int i = 0; i < dados.length(); i++) {             
            int pos = ALPHA_CHARS.indexOf(dados.charAt(i)) + ( sinal * (iif(odd(i + 1), (i + 1 + deslocamento), (i + 1 - deslocamento))) );
            while (true) {
                if (pos > ALPHA_CHARS.length() - 1) 
		           pos = pos % (ALPHA_CHARS.length());
                if (pos < 0) 
                   pos = ((ALPHA_CHARS.length()) + (pos % ALPHA_CHARS.length())); 
                if (pos <= ALPHA_CHARS.length() - 1 && pos >= 0)
                   break;
            }
            pos++;
            resultado = resultado + ALPHA_CHARS.charAt(pos - 1);
        }
        if (mode == 'E')
            resultado = ALPHA_CHARS.charAt(deslocamento - 1) + resultado;
        return resultado;
    }

    /**
     * Procura uma string dentro de um array de strings com ou sem 
     * restricao de caracteres
     */
    private int indexOfString(String param, String[] listaRemover, boolean restritivo) {
        int iPosicao = -1;
		for (int i = 0; i < listaRemover.length; i++) {
			if ((restritivo && param.compareTo(listaRemover[i]) == 0) || 
		    	(!restritivo && param.equalsIgnoreCase(listaRemover[i]))) {
	        	iPosicao = i;
	        	break;
	    	}
		}
        return iPosicao;
    }
	
    /**
     * Converte um array de bytes em um array de ints com equivalentes
     * decimais
     */
    private int[] convertBytes(byte bytesArray[]) {
        int retInt[] = new int[bytesArray.length];

        for (int i = 0; i < bytesArray.length; i++) {
        	retInt[i] = 0xFF & bytesArray[i];
        }
        return retInt;
    }

    private String translateAcentos(String nomeEntidade) {
        String caracterEspecial = a.a("");
        String caracterTraduzido = a.a("");
        String novoNome = "";
        int posicao;

        for (int i = 0; i < nomeEntidade.length(); i++) {
            if ((posicao = caracterEspecial.indexOf(nomeEntidade.charAt(i))) != -1) {
                novoNome += caracterTraduzido.charAt(posicao);
            } else {
                novoNome += nomeEntidade.charAt(i);
            }
        }
        return novoNome;
    }

    private String MD5AsString(String instring) {
        String outstring = "";

        try {
            MessageDigest m = MessageDigest.getInstance(a.a(""));
            m.update(instring.getBytes(Settings.CHARSET));
            byte[] buffer = m.digest();
            int[] decimais = convertBytes(buffer);

            for (int i = 0; i < decimais.length; i++) {
                outstring += ALPHA_CHARS.charAt(decimais[i] % ALPHA_CHARS.length());
            }
        }
        catch (Exception e) {
            outstring = "";
        }
        return outstring;
    }
}
