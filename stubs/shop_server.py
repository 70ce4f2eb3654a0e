#!/usr/bin/env python3
"""Stand-in for the shop's web service (index.php?route=ws/...), for the tests and the start.

Answers every call of the app and of FormRestService from shop_data.json beside it; the orders,
reviews and customers it is sent are kept in memory. Payment is a billing stand-in that always
answers unpaid. Serves terms.html and image/*. Standard library only.
Usage: python3 stubs/shop_server.py [port]  (default 8642, 0 picks a free one); prints its address
and stops when its standard input closes.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "shop_data.json")) as f:
    DATA = json.load(f)
REVIEWS = []
LOCK = threading.Lock()


def money(amount):
    return "%.2f" % amount


def shown_price(amount):
    return "${:,.2f}".format(amount)


def product(product_id):
    return next((p for p in DATA["products"] if p["product_id"] == str(product_id)), None)


def customer(customer_id):
    return next((c for c in DATA["customers"] if c["customer_id"] == customer_id), None)


def in_category(path):
    return [p for p in DATA["products"] if p["category_id"] == path]


def categories(base, query, form):
    return {"result": [{"category_id": c["category_id"], "name": c["name"]} for c in DATA["categories"]]}


def products(base, query, form):
    path = query.get("path", "")
    return {"result": [{"product_id": p["product_id"], "name": p["name"], "thumb": p["thumb"],
                        "href": base + "index.php?route=ws/categoryproducts&amp;path=" + path,
                        "subcategory_id": path} for p in in_category(path)]}


def category_products(base, query, form):
    return [{"product_id": p["product_id"], "name": p["name"], "description": p["description"],
             "thumb": p["thumb"], "weight": p["weight"], "price": shown_price(p["price"]),
             "href": base + "index.php?route=ws/productdetail&amp;product_id=" + p["product_id"]}
            for p in in_category(query.get("path", ""))]


def product_detail(base, query, form):
    p = product(query.get("product_id"))
    return {"result": [] if p is None else [{
        "heading_title": p["name"], "price": shown_price(p["price"]),
        "thumb": base + "image/" + p["thumb"], "description": p["description"]}]}


def orders(base, query, form):
    def line(item):
        p = product(item["product_id"])
        return {"name": p["name"], "quantity": str(item["quantity"]), "total": money(p["price"] * item["quantity"])}
    return {"result": [{"order": {"order_id": o["order_id"], "order_status": o["order_status"]},
                        "order_product": [line(item) for item in o["products"]]}
                       for o in DATA["orders"] if o["customer_id"] == form.get("customer_id")]}


def login(base, query, form):
    c = next((c for c in DATA["customers"]
              if c["email"] == form.get("email") and c["password"] == form.get("password")), None)
    return {"status": True, "customer_id": c["customer_id"]} if c else {"status": False}


def register(base, query, form):
    fields = ("firstname", "lastname", "email", "password")
    if not all(form.get(k) for k in fields) or any(c["email"] == form["email"] for c in DATA["customers"]):
        return {"status": False}
    customer_id = str(1 + max(int(c["customer_id"]) for c in DATA["customers"]))
    DATA["customers"].append(dict({k: form[k] for k in fields}, customer_id=customer_id))
    return {"status": True, "customer_id": customer_id}


def order_place(base, query, form):
    try:
        items = [{"product_id": str(i["product_id"]), "quantity": int(i["quantity"])}
                 for i in json.loads(form.get("productsobj", ""))["products"]]
    except (ValueError, KeyError, TypeError):
        items = []
    if not customer(form.get("customer_id")) or not items or any(
            product(i["product_id"]) is None or i["quantity"] < 1 for i in items):
        return {"status": False, "error": "order refused"}
    order_id = str(1 + max(int(o["order_id"]) for o in DATA["orders"]))
    DATA["orders"].append({"order_id": order_id, "customer_id": form["customer_id"],
                           "order_status": "Pending", "products": items})
    total = sum(product(i["product_id"])["price"] * i["quantity"] for i in items)
    return {"status": True, "order_id": order_id, "total": money(total)}


def states(base, query, form):
    return {"result": DATA["states"]}


def payment(base, query, form):
    return {"status": False, "paid": False, "message": "Payment declined: billing stand-in, never paid"}


def review(base, query, form):
    """ReviewDetail sends description, FormRestService.submitReview sends text."""
    text = form.get("description") or form.get("text")
    if not (form.get("name") and text and form.get("rating")):
        return {"status": False}
    saved = dict(form, description=text)
    review_id = form.get("review_id", "")
    if review_id.isdigit() and 0 < int(review_id) <= len(REVIEWS):
        REVIEWS[int(review_id) - 1] = saved
    else:
        REVIEWS.append(saved)
        review_id = str(len(REVIEWS))
    return {"status": True, "review_id": review_id}


ROUTES = {"ws/categories": categories, "ws/products": products, "ws/categoryproducts": category_products,
          "ws/productdetail": product_detail, "ws/orders": orders, "ws/login": login,
          "ws/register": register, "ws/orderplace": order_place, "ws/states": states,
          "ws/payment": payment, "ws/review": review}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        self.answer({k: v[0] for k, v in parse_qs(body).items()})

    def answer(self, form):
        url = urlparse(self.path)
        if url.path == "/terms.html":
            return self.file(os.path.join(HERE, "terms.html"), "text/html")
        if url.path.startswith("/image/"):
            return self.file(os.path.join(HERE, "image", os.path.basename(url.path)), "image/png")
        route = ROUTES.get(parse_qs(url.query).get("route", [""])[0])
        if route is None:
            return self.send(404, json.dumps({"status": False}).encode(), "application/json")
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        with LOCK:
            answer = route("http://%s/" % self.headers["Host"], query, form)
        self.send(200, json.dumps(answer).encode(), "application/json")

    def file(self, path, kind):
        if not os.path.isfile(path):
            return self.send(404, b"", kind)
        with open(path, "rb") as f:
            self.send(200, f.read(), kind)

    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8642), Handler)
    print("http://127.0.0.1:%d/" % server.server_port, flush=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stdin.read()
