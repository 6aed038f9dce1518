package com.zalvorio.enwepoker.model;

/**
 * Reply of one server call. status "1" is success; object holds the reply data as JSON text until
 * an Api method or a BaseBean parser replaces it with the parsed value. The other slots carry
 * further values an Api method hands to its screen.
 */
public class ResponseBean {

    private String status;
    private String info;
    private Object object;
    private Object payload;
    private Object meta;
    private Object extras;
    private Object items;
    private Object records;
    private Object result;
    private Object total;

    public ResponseBean(String status, String info, Object object) {
        this.status = status;
        this.info = info;
        this.object = object;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMessage() {
        return info;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getData() {
        return object;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    public Object getItems() {
        return items;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    public Object getRecords() {
        return records;
    }

    public void setRecords(Object records) {
        this.records = records;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getTotal() {
        return total;
    }

    public void setTotal(Object total) {
        this.total = total;
    }
}
