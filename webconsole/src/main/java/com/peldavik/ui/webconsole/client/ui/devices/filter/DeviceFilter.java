/*
 * Compiles a filter query string into a parse tree and tests device descriptors against it.
 * tokenize runs Parser.tokenize, turns each token into a TokenEntity holding a key, a
 * DeviceCondition or an action, and converts ParseException into QueryParseException. parse passes
 * that token list to ParseTree.transformToTree. validateQueryAction runs only the tokenizing step,
 * to report an error without building a filter.
 */
package com.peldavik.ui.webconsole.client.ui.devices.filter;

import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ParseTree;
import com.peldavik.ui.webconsole.client.parser.filter.tree.TokenEntity;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.webconsole.parser.filter.ParseException;
import com.peldavik.webconsole.parser.filter.Parser;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
  ParseTree<DeviceDescriptor> parseTree;

  private DeviceFilter(ParseTree<DeviceDescriptor> parseTree) {
    this.parseTree = parseTree;
  }

  public boolean test(DeviceDescriptor deviceDescriptor) {
    return parseTree.evaluate(deviceDescriptor);
  }

  /**
   * Returns the captured exception, or null when the query is acceptable. Force queries are never
   * checked. A prompt query gets the PROMPT token's text appended before tokenizing. A non-prompt
   * empty query is not tokenized and counts as valid. Exceptions other than TokenMgrException and
   * QueryParseException still propagate.
   */
  public static Exception validateQueryAction(FilterAction queryAction, DeviceRepository repository) {
    String queryString = queryAction.getValue();
    if (queryAction.getAction() == FilterAction.Action.FORCE_QUERY) {
      // no need to check force queries
      return null;
    }
    try {
      if (queryAction.getAction() == FilterAction.Action.PROMPT_QUERY) {
        queryString = queryString.concat(TokenId.PROMPT.getDescription());
      }
      if (!queryString.isEmpty()) {
        tokenize(queryString, repository);
      }
    } catch (TokenMgrException | QueryParseException e) {
      return e;
    }
    return null;
  }

  /**
   * Converting each token can already throw QueryParseException, because building a
   * DeviceCondition validates its parameter and operator. TokenMgrException passes through
   * unchanged.
   */
  public static List<TokenEntity<DeviceDescriptor>> tokenize(String query, DeviceRepository repository)
      throws QueryParseException, TokenMgrException {
    try {
      List<TokenEntity<DeviceDescriptor>> tokenList = new ArrayList<>();
      for (Parser.QueryToken token : Parser.tokenize(query).getTokens()) {
        tokenList.add(convertToEntity(token, repository));
      }
      return tokenList;
    } catch (ParseException e) {
      throw new DeviceParseErrorConverter(repository).convert(e, query);
    }
  }

  public static DeviceFilter parse(String query, DeviceRepository repository)
      throws QueryParseException, TokenMgrException {
    return new DeviceFilter(ParseTree.transformToTree(tokenize(query, repository)));
  }

  /**
   * Key, condition block and action are checked in that order, and the first non-null one becomes
   * the entity. A token with none of them set raises IllegalArgumentException.
   */
  private static TokenEntity<DeviceDescriptor> convertToEntity(Parser.QueryToken token, DeviceRepository repository)
      throws QueryParseException {
    if (token.getKey() != null) {
      return new TokenEntity<DeviceDescriptor>(token.getKey());
    } else if (token.getConditionBlock() != null) {
      return new TokenEntity<DeviceDescriptor>(new DeviceCondition(token.getConditionBlock(), repository));
    } else if (token.getAction() != null) {
      return new TokenEntity<DeviceDescriptor>(token.getAction());
    } else {
      throw new IllegalArgumentException("Query token must be set");
    }
  }
}
