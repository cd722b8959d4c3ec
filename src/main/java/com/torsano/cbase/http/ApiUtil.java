/*
 * Helpers around BaseResponse. They test success or lack of authorisation by comparing the code
 * string, merge several responses into one response carrying an Object[] of their data, map a list
 * payload element by element through IConvert, and wrap plain data as a success response.
 */
package com.torsano.cbase.http;

import com.torsano.cbase.model.CBaseConst;

import java.util.ArrayList;
import java.util.List;

public class ApiUtil {

    /**
     * Maps one element of type T to type E; convertResponse calls it once for each list item.
     */
    public interface IConvert<T, E> {
        E convert(T t);
    }

    /**
     * 合并多个response的数据，任一失败则返回该失败的code和desc
     */
    public static BaseResponse<Object[]> combineResult(BaseResponse... response) {

        // At least one response is needed: an empty argument list throws
        // ArrayIndexOutOfBoundsException at response[0].
        BaseResponse<Object[]> result = new BaseResponse<>();

        Object[] data = new Object[response.length];

        result.setCode(response[0].getCode());
        result.setDesc(response[0].getDesc());

        // Stops at the first failure. For example, if the second of three responses fails, the
        // result takes its code and desc with null data, and the third is never inspected. If all
        // succeed, data[i] holds the i-th payload and code and desc stay those of the first
        // response.
        for (int i = 0; i < response.length; i++) {

            BaseResponse temp = response[i];

            if (!ApiUtil.isSuccessful(temp)) {
                result.setCode(temp.getCode());
                result.setDesc(temp.getDesc());

                result.setData(null);

                return result;
            }

            data[i] = temp.getData();
        }

        result.setData(data);
        return result;
    }

    public static boolean isSuccessful(BaseResponse response) {
        // A null response or a null code both count as failure instead of throwing.
        return response != null && response.getCode() != null && response.getCode().equals(CBaseConst.API_CODE_SUCCESS);
    }

    public static boolean isUnAuth(BaseResponse response) {
        // Unlike isSuccessful, there is no null check here, so a null response or a null code
        // throws NullPointerException.
        return response.getCode().equals(CBaseConst.API_CODE_UNAUTH);
    }


    public static <T, E> BaseResponse<List<E>> convertResponse(BaseResponse<List<T>> originResponse, IConvert<T, E> convert) {

        BaseResponse<List<E>> response = new BaseResponse<>();

        response.setCode(originResponse.getCode());
        response.setDesc(originResponse.getDesc());

        // When the source data is null, the result keeps the copied code and desc with null data.
        // Elements that convert maps to null are kept in the list.
        if (originResponse.getData() != null) {

            List<E> convertList = new ArrayList<>(originResponse.getData().size());

            for (T e : originResponse.getData()) {

                convertList.add(convert.convert(e));
            }

            response.setData(convertList);
        }

        return response;
    }

    public static <T> BaseResponse<T> formatResponse(T data) {

        BaseResponse<T> response = new BaseResponse<>();
        response.setData(data);
        // Only code is set; desc stays at BaseResponse's default.
        response.setCode(CBaseConst.API_CODE_SUCCESS);

        return response;
    }
}
