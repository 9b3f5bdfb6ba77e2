package com.peldavik.webconsole.parser.filter;

/**
 * Thrown when a query does not follow the grammar. As in JavaCC, currentToken is the last token
 * consumed, currentToken.next the one that could not be accepted (the prompt token for suggestion
 * requests), and expectedTokenSequences the token kinds that would have been accepted there.
 */
public class ParseException extends Exception {
  private static final long serialVersionUID = 1L;

  public Token currentToken;
  public int[][] expectedTokenSequences;
  public String[] tokenImage;

  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    super(initialise(currentToken, expectedTokenSequences, tokenImage));
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }

  /**
   * True when a token of the given kind would have been accepted.
   */
  public boolean isExpected(int kind) {
    for (int[] sequence : expectedTokenSequences) {
      if (sequence[0] == kind) {
        return true;
      }
    }
    return false;
  }

  private static String initialise(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    StringBuilder expected = new StringBuilder();
    for (int[] sequence : expectedTokenSequences) {
      expected.append(expected.length() == 0 ? "" : ", ").append(tokenImage[sequence[0]]);
    }
    Token next = currentToken.next;
    return "Encountered \"" + (next.kind == Parser.EOF ? tokenImage[Parser.EOF] : next.image)
        + "\" at column " + next.beginColumn + ". Was expecting one of: " + expected;
  }
}
