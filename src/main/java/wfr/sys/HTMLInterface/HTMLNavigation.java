/*
 * Pages a result set for a form or component. navigateResults loads the rows from WFRData, places
 * the cursor for the requested move, and hands up to pageSize rows to an HTMLNavigationShow
 * between its top and bottom callbacks. It then sets four edge flags and, depending on navType,
 * prints them as a navigation line, as XML elements, or not at all. The cursor is left on the last
 * row shown, and the backward move depends on that position in a later call.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.sys.WFRData;

public class HTMLNavigation {
	
	//tipo de navegação
	public static final int NAV_TYPE_TABLE = 1;		//gera tabela com resultado do ResultSet
	public static final int NAV_TYPE_XML   = 2;		//gera o xml da navegação
	public static final int NAV_TYPE_CUST  = 3;		//nada é feito pela navegação

	private WFRData wfrd;	
	private HTMLInterface htmli;
	private HTMLNavigationShow show;
	private PrintWriter out;
	private WFRSystem sys;
	/**
	 * Edge flags; each setter below stores the negation of its argument.
	 */
	private boolean first  = false;
	private boolean last   = false;
	private boolean previous= false;
	private boolean next = false;
	private String id;
	private String cid;
	private int navType = NAV_TYPE_TABLE;
	
	//quantidade de resultados por página.
	private int pageSize;
	
	private void designNavigation(boolean first, boolean previous, boolean next, boolean last) throws Exception{
		out.println(a.a("")+this.sys+a.a("")+
			    this.id+a.a("")+first+a.a("")+previous+a.a("")+
			    		next+a.a("")+last+a.a(""));	
	}
	
	public void setFirst(boolean value){
		this.first = !value;
	}
	
	/**
	 * Rewinds to just before the first row of the current row's page. With pageSize 10, row 25
	 * gives absolute(20) so row 21 comes next, row 20 gives absolute(10), and rows 1 to 10 give
	 * beforeFirst.
	 */
	public void gotoFirstFromPage(ResultSet rs){
		//direcionando o ponteiro à página do primeiro resultado
		int rowNumber = -10;
		try {
			if(rs!=null){
				if(rs.isAfterLast()){
					rs.last();				
				}
				if (rs.isBeforeFirst()){
					rowNumber = -1;						
				}else
					if (rs.isAfterLast()){
						rowNumber = -9;
					}else{
						rowNumber = rs.getRow();						
					}
	
				// The markers -1, -9 and -10 leave the cursor alone, as does any exception,
				// including division by a zero pageSize.
				if(rowNumber > 0){			
					int rest = rs.getRow() % this.pageSize;
					int row = rs.getRow() / this.pageSize;
					row = (rest==0)?row-1:row;
					if (row==0){
						rs.beforeFirst();
					}else
						rs.absolute(row*this.pageSize);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public HTMLInterface getHtmli() {
		return htmli;
	}
	
	/**
	 * A formOrStatement other than 1 or 2 leaves rs null, so the flags are not recomputed from
	 * rows.
	 */
	public void navigateResults(String type, String go, int formOrStatement,HttpServletRequest request  ) throws Exception {
		ResultSet rs = null;
		if (formOrStatement==1){ //formulário
			rs = wfrd.getFormResultSet(type,request);
		}
		if (formOrStatement==2) //objeto/statement
			rs = wfrd.getObjectResultSet(type);
		
		if (go.compareToIgnoreCase(a.a(""))==0 || 
				go.compareToIgnoreCase(a.a(""))==0 ){
			this.gotoFirstFromPage(rs);			
		}
		
		if (rs!=null && go.compareToIgnoreCase(a.a(""))==0){
			rs.beforeFirst();
		}		
		
		// Last page: with 25 rows and pageSize 10, add is 5 and absolute(20) leaves rows 21 to 25
		// to read; with exactly 30 rows add becomes 10, leaving rows 21 to 30.
		if (rs!=null && go.compareToIgnoreCase(a.a(""))==0){
			rs.last();
			int add = 0;
			if ((add=rs.getRow() % this.pageSize)==0)
				add = this.pageSize;
			rs.absolute(
					rs.getRow() - add);
			
		}
		// Back one page from the last row shown: from row 30 the target is 30-20=10, and from row
		// 25 on a short last page it is 25-15=10, so rows 11 to 20 follow; a target of zero or
		// less restarts at the top.
		if (rs!=null && go.compareToIgnoreCase(a.a(""))==0){
			if (rs.isAfterLast()){
				rs.last();
			}
			int add = rs.getRow() % this.pageSize;
			add = (add>0)?this.pageSize+add:this.pageSize*2+add;
			int target = rs.getRow() - add;
			if (target<=0){
				
				rs.beforeFirst();
			}
			else{
				rs.beforeFirst();
				rs.absolute(target);
			}
		}
		
		try{
			if (rs!=null)
				this.first = rs.isBeforeFirst() || rs.isFirst(); //inicio de página?
			this.previous = this.first;
		}catch(Exception e){}			
		if (this.navType == HTMLNavigation.NAV_TYPE_TABLE)
			out.println(a.a(""));
		show.showResultsTop();
		
		int count =0;
		try{
			if (rs!=null)
				while (rs.next()) {
					count++;
					//montar listagem de resultados
					//a listagem de resultados está divida em 2 etapas:
					//1- show.showResultsTop() abre a listagem
					//2- show.showResult() exibe cada registro
					show.showResult(rs);						
					// The limit is checked after each row is shown, so a pageSize of zero or less
					// still shows one row.
					if (count >= pageSize ){
						break;
					}																
				}			
		}catch(Exception e){			
		}
		
		try {
			if (rs!=null){
				// Reads one row ahead to learn whether more rows exist and, if so, steps back onto
				// the last row shown; next ends true when no row follows or the probe fails, and
				// last copies it.
				next = rs.next();
				this.next = !next; //atualizar atributo de navegação
				if (!this.next) rs.previous(); //se não é fim de página voltar uma linha
			}
		} catch (Exception e) {
			this.next = true;
		}
		this.last = this.next;
		
		show.showResultsDown();
		
		if (this.navType == HTMLNavigation.NAV_TYPE_TABLE){
			// When all four flags are true, meaning the page starts at the first row and no row
			// follows it, nothing is written for navigation.
			if (this.first && this.previous && this.next && this.last){
				//não ha botões de navegação
			}
			else {	
				out.println(a.a(""));
				out.println(a.a(""));			
				//designar botões de navegação
				out.println("");		
				designNavigation(this.first,this.previous,
						this.next,this.last);			
				out.println("");
				out.println(a.a(""));
				out.println(a.a(""));
			}			
		}
		else
			if (this.navType == HTMLNavigation.NAV_TYPE_XML){
				//gerar xml
				out.print(a.a(""));
				xmlNavigation(a.a(""),this.first);
				xmlNavigation(a.a(""),this.previous);
				xmlNavigation(a.a(""),this.next);
				xmlNavigation(a.a(""),this.last);
				out.print(a.a(""));				
			}
			else
				if (this.navType == HTMLNavigation.NAV_TYPE_CUST){
					//não fazer nada
				}
			
			
	}
	
	/**
	 * Prints one XML element for a move, naming it twice with the system code, form id and
	 * component id; the extra literal text is added only when enabled is true.
	 */
	private void xmlNavigation(String go, boolean enabled){
		String strEnabled = "";
		if (enabled){
			strEnabled = a.a("");
		}		
		out.print(a.a("")+go+a.a("")+
			strEnabled+	
			a.a("")+sys.getCode()+a.a("")+
			this.id +a.a("")+ this.cid +a.a("")+
			go+a.a("")+go+a.a(""));
	}
	
	public void setPrevious(boolean value){
		this.previous = !value;
	}
	
	public boolean first(){
		return first;
	}

	
	public void setNavigationType(int type) {
		//1= navegação em tabela html
		//2= montar navegação em XML
		//3= navegação customizada (nada é gerado)
		this.navType = type;		
	}

	public boolean last(){
		return last;
	}

	public void setPrintWriter(PrintWriter out){
		this.out = out;
	}
	
	public void setLast(boolean value){
		this.last = !value;
	}
	
	/**
	 * form_com must be a WFRForm or a WFRComponent, or the cast fails. For a form, id is its code
	 * and cid is empty; for a component, id is its form's code and cid is its own code.
	 */
	public HTMLNavigation(HTMLInterface htmli,
			HTMLNavigationShow show, 
			int pageSize,
			WFRData wfrd, 
			WFRSystem sys,
			Object form_com,	
			ResultSet rs,
			String type, PrintWriter out) throws Exception{		
		this.htmli = htmli;
		this.wfrd = wfrd;
		this.sys = sys;
		this.show = show;
		this.out = out;
		this.pageSize=	 pageSize;
		if (type.length()==0){
			type = a.a("");
		}
		//verificar formulario e componente do formulario
		//a navegação em componente exemplo: forms em tabelas
		if (form_com instanceof WFRForm){
			this.id = String.valueOf(((WFRForm)form_com).getCode());
			this.cid = "" ;
		}else{
			this.id = String.valueOf(((WFRComponent)form_com).getForm().getCode());			
			this.cid = String.valueOf(((WFRComponent)form_com).getCode());
		}
	}

	public boolean previous() {		
		return previous;
	}
	
	public boolean next(){
		return next;
	}
	
	public void setNext(boolean value){
		this.next = !value;
	}
	
}
