package com.peldavik.webconsole.parser.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser of the filter query language shared by all query-filtered lists (no java.io, so GWT
 * translates it). Grammar:
 *
 * <pre>
 * query      := [ expression ] EOF
 * expression := term { ("and" | "or") term }
 * term       := "(" expression ")" | condition
 * condition  := { "not" } WORD operator value
 * operator   := "=" | "!=" | ">" | ">=" | "<" | "<=" | "is" | "has"     followed by  STRING | WORD
 *             | "in"                                                followed by  "(" value { "," value } ")"
 * </pre>
 *
 * Keywords are case-insensitive. STRING is double-quoted with backslash escapes; WORD is any run of
 * other characters up to whitespace or one of {@code ( ) " , = < > !}. The prompt marker, appended
 * for suggestion requests, is a token of its own that no rule accepts, so parsing stops there with
 * a ParseException telling what was expected at the caret.
 *
 * The result is the flat list of query tokens; precedence and grouping are resolved later by the
 * client's ParseTree.
 */
public class Parser {
  public static final int EOF = 0;
  public static final int AND = 1;
  public static final int OR = 2;
  public static final int NOT = 3;
  public static final int LEFT_BRACKET = 4;
  public static final int RIGHT_BRACKET = 5;
  public static final int COMMA = 6;
  public static final int EQUALS = 7;
  public static final int NOT_EQUALS = 8;
  public static final int IN = 9;
  public static final int GREATER_THAN = 10;
  public static final int GREATER_THAN_OR_EQUALS = 11;
  public static final int LESS_THAN = 12;
  public static final int LESS_THAN_OR_EQUALS = 13;
  public static final int IS = 14;
  public static final int HAS = 15;
  public static final int STRING = 16;
  public static final int WORD = 17;
  public static final int PROMPT = 18;

  public static final String PROMPT_IMAGE = "\u2038";

  public static final String[] tokenImage = {"<end of query>", "and", "or", "not", "(", ")", ",", "=", "!=", "in",
      ">", ">=", "<", "<=", "is", "has", "<quoted text>", "<word>", PROMPT_IMAGE};

  private static final String DELIMITERS = "()\",=<>!" + PROMPT_IMAGE;

  /** Left and right brackets, which group conditions. */
  public enum Key {
    LEFT_BRACKET,
    RIGHT_BRACKET
  }

  /** Connectives between conditions or bracketed groups. */
  public enum Action {
    AND,
    OR
  }

  public enum Operator {
    EQUALS(Parser.EQUALS),
    NOT_EQUALS(Parser.NOT_EQUALS),
    IN(Parser.IN),
    GREATER_THAN(Parser.GREATER_THAN),
    GREATER_THAN_OR_EQUALS(Parser.GREATER_THAN_OR_EQUALS),
    LESS_THAN(Parser.LESS_THAN),
    LESS_THAN_OR_EQUALS(Parser.LESS_THAN_OR_EQUALS),
    IS(Parser.IS),
    HAS(Parser.HAS);

    private final int kind;

    Operator(int kind) {
      this.kind = kind;
    }

    public int getKind() {
      return kind;
    }
  }

  /** A token's text with its position (the token itself) in the query. */
  public static class Element {
    private final Token token;

    Element(Token token) {
      this.token = token;
    }

    public String getImage() {
      return token.image;
    }

    public Token getCoordinates() {
      return token;
    }
  }

  public static class OperatorElement extends Element {
    private final Operator operator;

    OperatorElement(Token token, Operator operator) {
      super(token);
      this.operator = operator;
    }

    public Operator getOperator() {
      return operator;
    }
  }

  /** The value images as written (quoted strings keep their quotes); several for "in" lists. */
  public static class Value {
    private final List<String> images;

    Value(List<String> images) {
      this.images = images;
    }

    public List<String> getImages() {
      return images;
    }
  }

  public static class ConditionBlock {
    private final Element parameter;
    private final OperatorElement operator;
    private final Value value;
    private final int negations;

    ConditionBlock(int negations, Element parameter, OperatorElement operator, Value value) {
      this.negations = negations;
      this.parameter = parameter;
      this.operator = operator;
      this.value = value;
    }

    public Element getParameter() {
      return parameter;
    }

    public OperatorElement getOperator() {
      return operator;
    }

    public Value getValue() {
      return value;
    }

    /** An odd number of "not" negates the condition. */
    public boolean isEffectivelyNegated() {
      return negations % 2 == 1;
    }
  }

  /** Exactly one of key, condition block and action is set. */
  public static class QueryToken {
    private Key key;
    private ConditionBlock conditionBlock;
    private Action action;

    QueryToken(Key key, ConditionBlock conditionBlock, Action action) {
      this.key = key;
      this.conditionBlock = conditionBlock;
      this.action = action;
    }

    public Key getKey() {
      return key;
    }

    public ConditionBlock getConditionBlock() {
      return conditionBlock;
    }

    public Action getAction() {
      return action;
    }
  }

  private Token token;
  private int expected;
  private final List<QueryToken> tokens = new ArrayList<>();

  private Parser(Token head) {
    this.token = head;
  }

  public static Parser tokenize(String query) throws ParseException, TokenMgrException {
    Parser parser = new Parser(lex(query));
    if (!parser.check(EOF)) {
      parser.expression();
      parser.consume(EOF);
    }
    return parser;
  }

  public List<QueryToken> getTokens() {
    return tokens;
  }

  private void expression() throws ParseException {
    term();
    while (check(AND) || check(OR)) {
      Token connective = consume(AND, OR);
      tokens.add(new QueryToken(null, null, connective.kind == AND ? Action.AND : Action.OR));
      term();
    }
  }

  private void term() throws ParseException {
    if (check(LEFT_BRACKET)) {
      consume(LEFT_BRACKET);
      tokens.add(new QueryToken(Key.LEFT_BRACKET, null, null));
      expression();
      consume(RIGHT_BRACKET);
      tokens.add(new QueryToken(Key.RIGHT_BRACKET, null, null));
    } else {
      condition();
    }
  }

  private void condition() throws ParseException {
    int negations = 0;
    while (check(NOT)) {
      consume(NOT);
      negations++;
    }
    Token parameter = consume(WORD);
    Token operator = consume(EQUALS, NOT_EQUALS, IN, GREATER_THAN, GREATER_THAN_OR_EQUALS, LESS_THAN,
        LESS_THAN_OR_EQUALS, IS, HAS);
    List<String> values = new ArrayList<>();
    if (operator.kind == IN) {
      consume(LEFT_BRACKET);
      values.add(consume(STRING, WORD).image);
      while (check(COMMA)) {
        consume(COMMA);
        values.add(consume(STRING, WORD).image);
      }
      consume(RIGHT_BRACKET);
    } else {
      values.add(consume(STRING, WORD).image);
    }
    Operator op = null;
    for (Operator o : Operator.values()) {
      if (o.getKind() == operator.kind) {
        op = o;
      }
    }
    tokens.add(new QueryToken(null, new ConditionBlock(negations, new Element(parameter),
        new OperatorElement(operator, op), new Value(values)), null));
  }

  /** Notes the kind as expected at the current position and tells whether the next token has it. */
  private boolean check(int kind) {
    expected |= 1 << kind;
    return token.next.kind == kind;
  }

  private Token consume(int... kinds) throws ParseException {
    for (int kind : kinds) {
      if (check(kind)) {
        token = token.next;
        expected = 0;
        return token;
      }
    }
    List<int[]> sequences = new ArrayList<>();
    for (int kind = 0; kind < tokenImage.length; kind++) {
      if ((expected & (1 << kind)) != 0) {
        sequences.add(new int[] {kind});
      }
    }
    throw new ParseException(token, sequences.toArray(new int[sequences.size()][]), tokenImage);
  }

  /** Splits the query into a chain of tokens behind a head token, ending with EOF. */
  private static Token lex(String query) {
    Token head = new Token(-1, "", 0, 0);
    Token last = head;
    int i = 0;
    while (true) {
      while (i < query.length() && query.charAt(i) <= ' ') {
        i++;
      }
      int begin = i;
      int kind;
      if (i >= query.length()) {
        kind = EOF;
      } else if (query.charAt(i) == '"') {
        for (i++; i < query.length() && query.charAt(i) != '"'; i++) {
          if (query.charAt(i) == '\\') {
            i++;
          }
        }
        if (i >= query.length()) {
          throw new TokenMgrException("Lexical error at column " + (begin + 1) + ": unterminated string");
        }
        i++;
        kind = STRING;
      } else if (DELIMITERS.indexOf(query.charAt(i)) >= 0) {
        String two = query.substring(i, Math.min(i + 2, query.length()));
        kind = indexOf(two, GREATER_THAN_OR_EQUALS, LESS_THAN_OR_EQUALS, NOT_EQUALS);
        if (kind < 0) {
          kind = indexOf(two.substring(0, 1), LEFT_BRACKET, RIGHT_BRACKET, COMMA, EQUALS, GREATER_THAN,
              LESS_THAN, PROMPT);
          if (kind < 0) {
            throw new TokenMgrException("Lexical error at column " + (begin + 1) + ": encountered \""
                + query.charAt(i) + "\"");
          }
        }
        i += tokenImage[kind].length();
      } else {
        while (i < query.length() && query.charAt(i) > ' ' && DELIMITERS.indexOf(query.charAt(i)) < 0) {
          i++;
        }
        kind = indexOf(query.substring(begin, i).toLowerCase(), AND, OR, NOT, IN, IS, HAS);
        if (kind < 0) {
          kind = WORD;
        }
      }
      Token next = new Token(kind, query.substring(begin, i), begin + 1, i);
      next.prev = last;
      last.next = next;
      last = next;
      if (kind == EOF) {
        return head;
      }
    }
  }

  private static int indexOf(String image, int... kinds) {
    for (int kind : kinds) {
      if (tokenImage[kind].equals(image)) {
        return kind;
      }
    }
    return -1;
  }
}
