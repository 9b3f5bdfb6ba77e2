package com.peldavik.webconsole.parser.filter;

/**
 * Thrown by the lexer for text that forms no token (an unterminated string, a lone "!").
 */
public class TokenMgrException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public TokenMgrException(String message) {
    super(message);
  }
}
