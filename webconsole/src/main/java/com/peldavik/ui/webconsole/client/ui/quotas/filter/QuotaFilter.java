/*
 * Compiles a text query into a ParseTree over Quota and tests quotas against it. tokenize runs
 * Parser.tokenize, wraps each token as a key, a QuotaCondition or an action entity, and rethrows a
 * ParseException as whatever QuotaParseErrorConverter produces. parse feeds that token list to
 * ParseTree.transformToTree. validateQueryAction reuses tokenize only for checking a query, and it
 * returns the caught exception instead of throwing it.
 */
package com.peldavik.ui.webconsole.client.ui.quotas.filter;

import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.parser.filter.TokenId;
import com.peldavik.ui.webconsole.client.parser.filter.tree.ParseTree;
import com.peldavik.ui.webconsole.client.parser.filter.tree.TokenEntity;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.webconsole.parser.filter.ParseException;
import com.peldavik.webconsole.parser.filter.Parser;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import java.util.ArrayList;
import java.util.List;

public class QuotaFilter {
  /**
   * Set once by the private constructor; instances are created only through parse.
   */
  ParseTree<Quota> parseTree;

  private QuotaFilter(ParseTree<Quota> parseTree) {
    this.parseTree = parseTree;
  }

  public boolean test(Quota quota) {
    return parseTree.evaluate(quota);
  }

  /**
   * Checks whether the given query action, i.e. a filter query, is valid.
   */
  public static Exception validateQueryAction(
      FilterAction action, QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver) {
    // Returns null when the query is accepted. FORCE_QUERY skips every check, and an empty query
    // is never tokenized, so it also counts as accepted.
    String query = action.getValue();

    if (action.getAction() == FilterAction.Action.FORCE_QUERY) {
      return null;
    }

    try {
      if (action.getAction() == FilterAction.Action.PROMPT_QUERY) {
        // For PROMPT_QUERY the prompt token's description is appended, so the query is checked as
        // if the prompt sat at its end; such a query is therefore never empty.
        query = query.concat(TokenId.PROMPT.getDescription());
      }
      if (!query.isEmpty()) {
        tokenize(query, quotas, volumeResolver, tenantResolver);
      }
      return null;
    } catch (TokenMgrException | QueryParseException e) {
      return e;
    }
  }

  public static List<TokenEntity<Quota>> tokenize(
      String query, QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver)
      throws QueryParseException, TokenMgrException {

    try {
      List<TokenEntity<Quota>> list = new ArrayList<>();
      for (Parser.QueryToken token : Parser.tokenize(query).getTokens()) {
        list.add(convertToEntity(token, quotas, volumeResolver, tenantResolver));
      }
      return list;
    } catch (ParseException e) {
      QuotaParseErrorConverter errorConverter =
          new QuotaParseErrorConverter(quotas, volumeResolver, tenantResolver);
      throw errorConverter.convert(e, query);
    }
  }

  public static QuotaFilter parse(String query, QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver)
      throws QueryParseException, TokenMgrException {
    return new QuotaFilter(ParseTree.transformToTree(
        QuotaFilter.tokenize(query, quotas, volumeResolver, tenantResolver)));
  }

  /**
   * A token is expected to carry exactly one of key, condition block or action; they are checked
   * in that order, and a token with none throws IllegalArgumentException.
   */
  private static TokenEntity<Quota> convertToEntity(Parser.QueryToken token, QuotaRepository quotas, VolumeResolver volumeResolver, TenantResolver tenantResolver)
      throws QueryParseException {
    if (token.getKey() != null) {
      return new TokenEntity<>(token.getKey());
    } else if (token.getConditionBlock() != null) {
      return new TokenEntity<>(
          new QuotaCondition(token.getConditionBlock(), quotas, volumeResolver, tenantResolver));
    } else if (token.getAction() != null) {
      return new TokenEntity<>(token.getAction());
    } else {
      throw new IllegalArgumentException("Query token must be set");
    }
  }
}
