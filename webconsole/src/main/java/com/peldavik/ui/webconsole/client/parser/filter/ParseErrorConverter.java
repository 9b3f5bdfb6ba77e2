package com.peldavik.ui.webconsole.client.parser.filter;

import com.google.common.base.Joiner;
import com.peldavik.webconsole.parser.filter.ParseException;
import com.peldavik.webconsole.parser.filter.Parser;
import com.peldavik.webconsole.parser.filter.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns parser errors into what the filter box shows, using one entity's parameters: after a
 * parameter it offers that parameter's operators, after an operator the values, at the start of a
 * condition the parameters, elsewhere the tokens the parser expected. A prompt query ends where the
 * user's caret is, so these are the suggestions at the caret.
 */
public abstract class ParseErrorConverter {

  protected abstract List<String> getParameterImages();

  /** Null when no parameter has this image (ignoring case). */
  protected abstract List<TokenId> getSupportedOperators(String parameterImage);

  protected abstract Collection<String> getValueSuggestions(String parameterImage, TokenId operator);

  public QueryParseException convert(ParseException e, String query) {
    Token last = e.currentToken;
    Token next = last.next;
    String prefix = next.kind == Parser.PROMPT ? ""
        : "Unexpected \"" + (next.kind == Parser.EOF ? e.tokenImage[Parser.EOF] : next.image)
            + "\" at column " + next.beginColumn + ". ";
    try {
      if (e.isExpected(Parser.EQUALS)) {
        throwExceptionIfParameterIsNotSupported(last.image, last.beginColumn);
        return new QueryParseException(prefix + "Expected an operator after \"" + last.image + "\"",
            next.beginColumn, getOperatorImages(last.image));
      }
      if (e.isExpected(Parser.STRING)) {
        // the operator lies before the bracket, commas and values of an "in" list
        Token operator = last;
        while (TokenId.valueOfKind(operator.kind) == null) {
          operator = operator.prev;
        }
        Token parameter = operator.prev;
        TokenId operatorId = TokenId.valueOfKind(operator.kind);
        throwExceptionIfParameterIsNotSupported(parameter.image, parameter.beginColumn);
        throwExceptionIfOperatorIsNotSupported(parameter.image, operator.image, operatorId, operator.beginColumn);
        return new QueryParseException(
            prefix + "Expected a value for \"" + parameter.image + " " + operator.image + "\"",
            next.beginColumn, getValueSuggestions(parameter.image, operatorId));
      }
      if (e.isExpected(Parser.WORD)) {
        return new QueryParseException(prefix + "Expected a parameter", next.beginColumn, getParameterImages());
      }
    } catch (QueryParseException parameterOrOperatorError) {
      return parameterOrOperatorError;
    }
    List<String> expected = new ArrayList<>();
    for (int[] sequence : e.expectedTokenSequences) {
      if (sequence[0] != Parser.EOF) {
        expected.add(e.tokenImage[sequence[0]]);
      }
    }
    return new QueryParseException(prefix + "Expected one of: " + Joiner.on(", ").join(expected), next.beginColumn, expected);
  }

  public void throwExceptionIfParameterIsNotSupported(String parameterImage, int beginColumn)
      throws QueryParseException {
    if (getSupportedOperators(parameterImage) == null) {
      throw new QueryParseException("Unknown parameter \"" + parameterImage + "\"", beginColumn,
          getParameterImages());
    }
  }

  public void throwExceptionIfOperatorIsNotSupported(String parameterImage, String operatorImage,
      TokenId operator, int beginColumn) throws QueryParseException {
    if (!getSupportedOperators(parameterImage).contains(operator)) {
      throw new QueryParseException("Operator \"" + operatorImage + "\" is not supported by \""
          + parameterImage + "\"", beginColumn, getOperatorImages(parameterImage));
    }
  }

  private List<String> getOperatorImages(String parameterImage) {
    List<String> images = new ArrayList<>();
    for (TokenId operator : getSupportedOperators(parameterImage)) {
      images.add(operator.getDescription());
    }
    return images;
  }
}
