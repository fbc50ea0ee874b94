package wfr.rules;

import wfr.com.WFRSystem;

/**
 * Base dos compiladores de regras: converte o XML da regra (Rule.getRoot())
 * no fonte Java gravado em Rule.setFunction(). A implementacao concreta,
 * especifica do banco, e criada por reflexao em WFRRuleManager com o
 * construtor (WFRSystem, boolean).
 */
public abstract class WFRRuleCompilerAb {

  protected final WFRSystem sys;
  protected final boolean production;

  public WFRRuleCompilerAb(WFRSystem sys, boolean production) {
    this.sys = sys;
    this.production = production;
  }

  /**
   * Gera o fonte Java da regra no pacote informado e o guarda em rule.setFunction().
   *
   * @param rule regra com o XML ja lido
   * @param filePackage pacote das classes de regras do sistema
   * @param superClass classe base da regra gerada (vazio: WFRRule)
   */
  public abstract void getFunction(Rule rule, String filePackage, String superClass) throws Exception;

  /**
   * Gera o fonte Java de uma classe de regra (WFRRule) que executa a funcao
   * Java informada; WFRRuleManager grava e compila o resultado.
   *
   * @param functionName nome da funcao
   * @param filePackage pacote das classes de regras do sistema
   * @param className nome da classe a gerar
   * @param superClass classe base da regra gerada (vazio: WFRRule)
   */
  public abstract StringBuilder compileJavaFunction(String functionName, String filePackage, String className, String superClass) throws Exception;
}
