/*
 * Builds display rows for cart lines the server rejected for low stock. getCartStockItems keeps
 * only stock-insufficient errors, splits each correlation id into product and variant ids, and
 * fetches the product from the business cache. getCartStockItem then fills a CartStockItem with
 * the first image, the name and a price. The price is the matched variant's promotional amount
 * while its period is valid, otherwise its regular amount, with tax added according to the
 * business setting before formatting.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;

import io.jalrivik.basic.rest.domain.cache.ProductCache;
import io.jalrivik.basic.rest.domain.cache.ProductVariantTypeCache;
import io.jalrivik.basic.rest.response.ErrorMessage;
import io.jalrivik.basic.util.helper.dao.CartStockItem;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import app.melvitro.BusinessCacheHelper;

public class CartStockHelper {

    private BusinessCacheHelper businessCacheHelper;

    public CartStockHelper(BusinessCacheHelper businessCacheHelper){
        this.businessCacheHelper = businessCacheHelper;
    }

    private CartStockItem getCartStockItem(String productId, String variantId, ProductCache productCache, Context context){
        CartStockItem stockItem = new CartStockItem();
        stockItem.setProductId(productId);
        stockItem.setVariantId(variantId);
        // The image URL is set only for a valid cache entry with at least one image; otherwise it
        // stays unset.
        if(productCache.isValid() && productCache.getImages().size() > 0){
            stockItem.setImageUrl(productCache.getImages().get(0).getVal());
        }
        // Stays 0.0 when no variant SKU equals variantId; if several match, the last one wins.
        double price = 0.0;
        for(ProductVariantTypeCache pv : productCache.getVariants().getTypes()){
            if(pv.getSku().equals(variantId)){
                if(pv.getPromotionalPrice() != null && CommonHelper.validatePromoPeriod(pv.getPromotionalPrice())){
                    price = pv.getPromotionalPrice().getAmount();
                }else{
                    price = pv.getPrice().getAmount();
                }
            }
        }

        // Tax is applied first, then the number is formatted, then the currency wrapper is
        // applied.
        String productPrice = AppPreferences.formatPrice(String.valueOf(getTaxIncludedPrice(productCache, price, context)));
        stockItem.setPrice(AppPreferences.formatCurrency(context, productPrice));
        stockItem.setProductName(productCache.getName());
        return  stockItem;
    }

    /**
     * Whether tax is added comes from the business setting read through the context; the
     * percentage comes from the product.
     */
    private double getTaxIncludedPrice(ProductCache productCache, double price, Context context){
        boolean isTaxInclusive = BusinessHelper.isBusinessTaxInclusive(context);
        return CommonHelper.getTaxIncludedPrice(price, productCache.getTaxPercentage(), isTaxInclusive);
    }

    public List<CartStockItem> getCartStockItems(Context context,List<ErrorMessage> stockErrors){
        List<CartStockItem> cartStockItemArrayList = new ArrayList<>();
        for(ErrorMessage errorMessage : stockErrors){
            if(errorMessage.getType().equals(ErrorMessage.ErrorMessageType.PRODUCT_STOCK_INSUFFICIENT)){
                String correlationId = errorMessage.getCorrelationId();
                // The correlation id is read as productId|variantId. The pipe is escaped because
                // split takes a regular expression, and an id without a pipe throws
                // ArrayIndexOutOfBoundsException.
                String productId = correlationId.split("\\|")[0];
                String variantId = correlationId.split("\\|")[1];
                CartStockItem cartStockItem = getCartStockItem(productId,variantId,
                        businessCacheHelper.getProductCache(productId),context);
                cartStockItemArrayList.add(cartStockItem);
            }
        }
        return cartStockItemArrayList;
    }



}
